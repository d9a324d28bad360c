/*
 * Shows full-screen InMobi interstitial ads for a Cocos2d-x game, running each SDK call on the
 * Android UI thread of the Cocos2dxActivity context. init starts the SDK with an account ID.
 * createIsAd builds an interstitial for a placement, starts its load and stores it in a static
 * slot array, and showIs displays a slot by its creation order once it is ready. All interstitials
 * share one listener that only logs, except that after a dismissal it reloads the same ad object,
 * so its slot stays usable for the next showIs.
 */
package com.inmobi.InMobiModule;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class InMobiIsModule {
    private static InterstitialAd _isAdView               = null;
    /**
     * Four slots filled in creation order by createIsAd; the index given to showIs is that order,
     * so the first created ad is 0.
     */
    private static InMobiInterstitial[] _imIss            = new InMobiInterstitial[4];
    private static int                  _nIndexCount      = 0;
    private static int                  _nCurrentIndex    = 0;
    
    public static void init(final String accountID){
		Log.d("InMobiIsModule", "init");
		final Activity activity = (Activity) Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			        InMobiSdk.init(activity, accountID);
			        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
			}
		});
    }
    
    public static void createIsAd(final long placeID){
		Log.d("InMobiIsModule", "createIsAd");
		final Activity activity = (Activity) Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    InMobiInterstitial is = new InMobiInterstitial(activity, placeID, sAdListener);
			    is.load();
			    // The slot comes from _nIndexCount only inside the UI-thread runnable, so queued
			    // calls fill 0, 1, 2 in the order they were posted.
			    _imIss[_nIndexCount] = is;
			    _nIndexCount++;
			}
		});
    }
    	
    public static void showIs(final int index){
		Log.d("InMobiIsModule", "showIs");
		final Activity activity = (Activity) Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    InMobiInterstitial is = _imIss[index];
			    // A slot not yet filled, or an ad still loading, is skipped without any signal, so
			    // the caller must try again later.
			    if (is != null && is.isReady()) {
				is.show();
			    }
			}
		});
    }
    
    private static InMobiInterstitial.InterstitialAdListener sAdListener = new InMobiInterstitial.InterstitialAdListener() {
	
	@Override
	public void onAdLoadSucceeded(InMobiInterstitial ad) {
	    Log.d("InMobiIsModule", "onAdLoadSucceeded[java側]");
	}
	@Override
	public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus requestStatus) {
	    Log.d("InMobiIsModule", "onAdLoadFailed[java側]:" + requestStatus.getMessage());
	}
	
	@Override
	public void onAdDisplayed(InMobiInterstitial ad) {
	    Log.d("InMobiIsModule", "onAdDisplayed[java側]");
	}
	
	// Waits 22000 ms, about 22 s, then calls load on the dismissed object itself rather than
	// creating a new one, so the array entry keeps pointing at the same ad.
	@Override
	public void onAdDismissed(final InMobiInterstitial ad) {
	    Log.d("InMobiIsModule", "onAdDismissed[java側]");
	    // reload the interstitial after a delay
	    new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
		    Log.d("InMobiIsModule", "再読み込み実施");
		    ad.load();
		}
	    }, 22000);
	}
	
	@Override
	public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params) {
	    Log.d("InMobiIsModule", "onAdInteraction[java側]");
	}
	
	@Override
	public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards) {
	    Log.d("InMobiIsModule", "onAdRewardActionCompleted[java側]");
	}
	@Override
	public void onUserLeftApplication(InMobiInterstitial ad) {
	    Log.d("InMobiIsModule", "onUserLeftApplication[java側]");
	}
    };

}
