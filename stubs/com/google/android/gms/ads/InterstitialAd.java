// Stand-in for Google's ad SDK type (not on a registry reached here): only an unused field names it.
package com.google.android.gms.ads;

public class InterstitialAd {
}
