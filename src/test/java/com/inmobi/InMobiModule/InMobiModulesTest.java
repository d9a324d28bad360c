package com.inmobi.InMobiModule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.*;
import android.widget.FrameLayout;

import com.inmobi.ads.*;
import com.inmobi.sdk.InMobiSdk;

import java.lang.reflect.Field;
import java.time.Duration;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class InMobiModulesTest {
    /**
     * Gravity expected of every bottom banner, whether or not it is raised.
     */
    private static final int BOTTOM = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private AppActivity activity;

    /** The modules and the SDK keep static state, as in one run of the game: each test starts anew. */
    @Before
    public void setUp() throws Exception {
        // Private static fields are set by reflection, so renaming one in a module makes every
        // test fail in setUp with NoSuchFieldException.
        reset(InMobiModule.class, "_imBanners", new InMobiBanner[2]);
        reset(InMobiModule.class, "_nIndexCount", 0);
        reset(InMobiIsModule.class, "_imIss", new InMobiInterstitial[4]);
        reset(InMobiIsModule.class, "_nIndexCount", 0);
        reset(InMobiSdk.class, "sAccountId", null);
        // setup() drives the activity through onCreate, which makes it the static engine context.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String message) {
        // Log lines are matched whole, so any change to a module's message fails the assertion.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    /** The banner added n-th from the last: Robolectric's display width, 320, x 320 * 0.15625. */
    private InMobiBanner assertBanner(int fromLast, int gravity, int bottomMargin) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // fromLast 0 is the banner added last, 1 the one before it.
        InMobiBanner banner = (InMobiBanner) content.getChildAt(content.getChildCount() - 1 - fromLast);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // Joining width, height, gravity and margin into one string reports all of them together
        // on a mismatch.
        assertEquals("320x50 " + gravity + " " + bottomMargin,
                params.width + "x" + params.height + " " + params.gravity + " " + params.bottomMargin);
        return banner;
    }

    @Test
    public void appStartsAsLauncherAndEngineContext() {
        assertSame(activity, Cocos2dxActivity.getContext());
        // The manifest must name AppActivity as the launcher.
        assertEquals(AppActivity.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
    }

    @Test
    public void adsLoadAfterInitAndFailBefore() {
        // Both ads are requested before init, so the loads posted for them fail once the looper
        // runs.
        InMobiModule.createBannerAdTop(1);
        InMobiIsModule.createIsAd(2);
        idle();
        assertTrue(logged("InMobiModule", "バナー広告のリクエストに失敗[java側]:InMobiSdk.init was not called"));
        assertTrue(logged("InMobiIsModule", "onAdLoadFailed[java側]:InMobiSdk.init was not called"));
        // An interstitial whose load failed is not shown: no dialog appears.
        InMobiIsModule.showIs(0);
        assertNull(ShadowDialog.getLatestDialog());

        // After init, newly created ads load and the modules log their success lines.
        InMobiModule.init("account");
        InMobiIsModule.init("account");
        InMobiModule.createBannerAdBottom(1);
        InMobiIsModule.createIsAd(2);
        idle();
        assertTrue(logged("InMobiModule", "バナー広告のリクエストに成功[java側]"));
        assertTrue(logged("InMobiIsModule", "onAdLoadSucceeded[java側]"));
    }

    @Test
    public void topAndBottomBannersSpanTheWidth() {
        InMobiModule.createBannerAdTop(1);
        InMobiModule.createBannerAdBottom(2);
        // Child order follows creation order: the top banner, made first, is second from last.
        assertBanner(1, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0);
        assertBanner(0, BOTTOM, 0);
    }

    @Test
    public void bannerRaisedFromBottomHidesAndShowsByIndex() {
        // The float becomes a bottom margin of 40, with bottom gravity.
        InMobiModule.createBannerAdFromButtom(3, 40f);
        InMobiBanner raised = assertBanner(0, BOTTOM, 40);
        // Banners are addressed by creation order, 0 here, not by the id passed at creation.
        InMobiModule.hideBanner(0);
        assertEquals(View.GONE, raised.getVisibility());
        // An index with no banner behind it causes no exception.
        InMobiModule.hideBanner(1);
        InMobiModule.showBanner(0);
        assertEquals(View.VISIBLE, raised.getVisibility());
    }

    @Test
    public void interstitialShowsWhenLoadedAndReloadsAfterClose() {
        InMobiIsModule.init("account");
        InMobiIsModule.createIsAd(1);
        InMobiIsModule.createIsAd(2);
        // Asked before the looper has run, the ad is not loaded yet, so nothing is shown; the null
        // check after showIs(2) confirms this.
        InMobiIsModule.showIs(1);
        idle();
        // Only indexes 0 and 1 hold ads, so index 2 shows nothing.
        InMobiIsModule.showIs(2);
        assertNull(ShadowDialog.getLatestDialog());
        InMobiIsModule.showIs(1);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());

        // Closing the ad leads to a reload that takes effect between 21 and 22 seconds later, as
        // the two checks below show.
        shown.dismiss();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        InMobiIsModule.showIs(1);
        // After 21 seconds the ad is not ready yet, so no new dialog appears.
        assertSame(shown, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        InMobiIsModule.showIs(1);
        // A new dialog shows the reloaded ad.
        assertNotSame(shown, ShadowDialog.getLatestDialog());
    }
}
