// Stand-in for the InMobi ad SDK's banner: a plain solid block that turns blue once loaded.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class InMobiBanner extends View {
    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner ad);
        void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status);
        void onAdDisplayed(InMobiBanner ad);
        void onAdDismissed(InMobiBanner ad);
        void onAdInteraction(InMobiBanner ad, Map<Object, Object> params);
        void onUserLeftApplication(InMobiBanner ad);
        void onAdRewardActionCompleted(InMobiBanner ad, Map<Object, Object> rewards);
    }

    private BannerAdListener mListener;

    /**
     * placementId is ignored here; the real banner requests ads for that placement.
     */
    public InMobiBanner(Context context, long placementId) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setListener(BannerAdListener listener) {
        mListener = listener;
    }

    public void load() {
        InMobiSdk.load(() -> {
            setBackgroundColor(Color.BLUE);
            mListener.onAdLoadSucceeded(this);
        }, status -> mListener.onAdLoadFailed(this, status));
    }
}
