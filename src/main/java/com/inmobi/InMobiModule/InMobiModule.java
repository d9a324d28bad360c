/*
 * Places InMobi banner ads over a Cocos2d-x game view, doing all SDK and view work on the Android
 * UI thread of the Cocos2dxActivity context. init starts the SDK. The create methods build a
 * banner, add it to the activity content pinned to the top or bottom, start its load and store it
 * in a two-slot static array in creation order. createBannerAdFromButtom reuses the bottom path
 * and then lifts the newest banner, while hideBanner and showBanner toggle a slot's visibility by
 * that same creation index. One shared listener only logs load and display events.
 */
package com.inmobi.InMobiModule;

import android.app.Activity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class InMobiModule {
    /**
     * Two slots, shared by all three create methods; show and hide address them by creation order,
     * so the first banner made is 0.
     */
    private static InMobiBanner[]   _imBanners            = new InMobiBanner[2];
    private static int              _nIndexCount          = 0;
    private static int              _nCurrentIndex        = 0;
  
    public static void init(final String accountID){
	Log.d("InMobiModule", "init");
	final Activity activity = (Activity) Cocos2dxActivity.getContext();
	activity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
			InMobiSdk.init(activity, accountID);
			InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
		}
	});
    }
    
    public static void createBannerAdTop(final long placeID){
	Log.d("InMobiModule", "createBannerAdTop placeID["+placeID+"]");
	final Activity activity = (Activity) Cocos2dxActivity.getContext();
	activity.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		InMobiBanner imbanner = new InMobiBanner(activity, placeID);
		imbanner.setListener(sAdListener);
		WindowManager wm = activity.getWindowManager();
		Display disp = wm.getDefaultDisplay();
		// Height is width times 0.15625, that is width*50/320, keeping 320:50 proportions; a 1080
		// px wide display gives 168.75, cut to 168 px by the int cast below.
		float h = (disp.getWidth()) * 0.15625f;
		Log.d("InMobiModule", "Banner Size ["+disp.getWidth()+"]["+h+"]");
	        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(disp.getWidth(), (int)h);
	        adLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	        // addContentView adds the banner alongside the existing content view instead of
	        // replacing it.
	        activity.addContentView(imbanner, adLayoutParams);
		imbanner.load();
		// The slot index is read on the UI thread, after the banner is already attached and its
		// load has started.
		_imBanners[_nIndexCount] = imbanner;
		_nIndexCount++;
	    }
	});
    }
    
    public static void createBannerAdBottom(final long placeID){
	Log.d("InMobiModule", "createBannerAdBottom placeID["+placeID+"]");
	final Activity activity = (Activity) Cocos2dxActivity.getContext();
	activity.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		InMobiBanner imbanner = new InMobiBanner(activity, placeID);
		imbanner.setListener(sAdListener);
		WindowManager wm = activity.getWindowManager();
		Display disp = wm.getDefaultDisplay();
		float h = (disp.getWidth()) * 0.15625f;
		Log.d("InMobiModule", "Banner Size ["+disp.getWidth()+"]["+h+"]");
	        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(disp.getWidth(), (int)h);
	        adLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	        activity.addContentView(imbanner, adLayoutParams);
		imbanner.load();
		_imBanners[_nIndexCount] = imbanner;
		_nIndexCount++;
	    }
	});
    }
    
    public static void createBannerAdFromButtom(final long placeID, final float h){
	Log.d("InMobiModule", "createBannerAdFromButtom placeID["+placeID+"] h=[" + h + "]");
	final Activity activity = (Activity) Cocos2dxActivity.getContext();
	// A bottom banner, then raised h px from the bottom edge; the UI thread runs both in order.
	createBannerAdBottom(placeID);
	activity.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		// _nIndexCount - 1 is the bottom banner just stored, because its runnable was posted
		// before this one and runs first. The cast holds since it was added with
		// FrameLayout.LayoutParams. With h = 100 the banner sits 100 px above the bottom edge.
		InMobiBanner imbanner = _imBanners[_nIndexCount - 1];
		((FrameLayout.LayoutParams) imbanner.getLayoutParams()).bottomMargin = (int)h;
		// Changing the margin on the existing params object does not start a layout pass by
		// itself, so one is requested.
		imbanner.requestLayout();
	    }
	});
    }
    
    public static void hideBanner(final int index){
	Log.d("InMobiModule", "hideBanner [" + index + "]");
	final Activity activity = (Activity) Cocos2dxActivity.getContext();
	activity.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		_nCurrentIndex = index;
		InMobiBanner imbanner = _imBanners[index];
		if(imbanner != null){
		    // GONE also drops the banner's space from the layout; an index whose slot was never
		    // filled is ignored.
		    imbanner.setVisibility(View.GONE);
		}
	    }
	});
    }

    public static void showBanner(final int index){
	Log.d("InMobiModule", "showBanner [" + index + "]");
	final Activity activity = (Activity) Cocos2dxActivity.getContext();
	activity.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		_nCurrentIndex = index;
		InMobiBanner imbanner = _imBanners[index];
		if(imbanner != null){
		    imbanner.setVisibility(View.VISIBLE);
		}
	    }
	});
    }
    
    // C++側のメソッド
    public static native void onAdClosed();
    public static native void onAdFailedToLoad();
    public static native void onAdLeftApplication();
    public static native void onAdLoaded();
    public static native void onAdOpened();
    
    /**
     * Shared by every banner; each callback only writes to the log, and a load failure includes
     * the SDK's status message.
     */
    private static InMobiBanner.BannerAdListener sAdListener = new InMobiBanner.BannerAdListener() {
	@Override
	public void onAdLoadSucceeded(InMobiBanner ad) {
	    Log.d("InMobiModule", "バナー広告のリクエストに成功[java側]");
	}
	@Override
	public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus statusCode) {
	    Log.d("InMobiModule", "バナー広告のリクエストに失敗[java側]:" + statusCode.getMessage());
	}
	@Override
	public void onAdDisplayed(InMobiBanner ad) {
	    Log.d("InMobiModule", "onAdDisplayed[java側]");
	}
	@Override
	public void onAdDismissed(InMobiBanner ad) {
	    Log.d("InMobiModule", "onAdDismissed[java側]");
	}
	@Override
	public void onAdInteraction(InMobiBanner ad, Map<Object, Object> params) {
	    Log.d("InMobiModule", "onAdInteraction[java側]");
	}
	@Override
	public void onUserLeftApplication(InMobiBanner ad) {
	    Log.d("InMobiModule", "onUserLeftApplication[java側]");
	}
	@Override
	public void onAdRewardActionCompleted(InMobiBanner ad, Map<Object, Object> rewards) {
	    Log.d("InMobiModule", "onAdRewardActionCompleted[java側]");
	}
    };

}
