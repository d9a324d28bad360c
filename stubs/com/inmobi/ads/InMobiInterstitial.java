// Stand-in for the InMobi ad SDK's interstitial: shown as a plain full-screen green dialog, which
// the back key closes.
package com.inmobi.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class InMobiInterstitial {
    public interface InterstitialAdListener {
        void onAdLoadSucceeded(InMobiInterstitial ad);
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
        void onAdDisplayed(InMobiInterstitial ad);
        void onAdDismissed(InMobiInterstitial ad);
        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);
        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final Context mContext;
    private final InterstitialAdListener mListener;
    private boolean mReady = false;

    /**
     * placementId is ignored, unlike the real SDK, which loads ads for that placement.
     */
    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void load() {
        InMobiSdk.load(() -> {
            mReady = true;
            mListener.onAdLoadSucceeded(this);
        }, status -> mListener.onAdLoadFailed(this, status));
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        mReady = false;
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View ad = new View(mContext);
        ad.setBackgroundColor(Color.rgb(46, 125, 50));
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> mListener.onAdDismissed(this));
        dialog.show();
        mListener.onAdDisplayed(this);
    }
}
