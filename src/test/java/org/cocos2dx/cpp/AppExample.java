package org.cocos2dx.cpp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.inmobi.InMobiModule.*;

import java.net.*;
import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.twitter.TwitterActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import twitterapi.TwitterApiStandIn;

/** The start: does what the game's C++ does; the log shows what came of it. Helpers act as a person. */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    @Test
    public void run() throws Exception {
        // Sends Log output to the console, so the run shows the modules' log lines.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        InMobiModule.init("example-account");
        InMobiIsModule.init("example-account");
        InMobiModule.createBannerAdTop(1001);
        // 120 becomes the bottom margin of the raised banner.
        InMobiModule.createBannerAdFromButtom(1002, 120);
        InMobiIsModule.createIsAd(2001);
        // The ads' load results are delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the second banner created, the raised one.
        InMobiModule.hideBanner(1);
        InMobiIsModule.showIs(0);

        // Port 0 takes a free port, and pointTwitter4j runs before share(), whose activity builds
        // the Twitter client.
        TwitterApiStandIn twitter = new TwitterApiStandIn(0);
        twitter.pointTwitter4j();
        TwitterActivity share = share("I beat the rabbit!", "share.png");
        // null keeps the verifier the server issued, so sign-in succeeds.
        signIn(null);
        idleUntil(share::isFinishing);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "\nposted: " + twitter.posts());
        twitter.stop();
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop polls up to 1000 times at 10 ms, about 10 seconds in all. Sleeping lets the
        // worker threads' network calls progress, and idle() then runs what they posted to the UI
        // thread.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static TwitterActivity share(String message, String image) {
        // The activity reads these two extras; the image is an asset name.
        Intent intent = new Intent().putExtra("shareMessage", message).putExtra("shareImage", image);
        return Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
    }

    /** Opens the login dialog's page, which signs in at once, and hands its redirect back. */
    public static void signIn(String verifier) throws Exception {
        // The dialog appears only after the background request-token call, so the helper waits for
        // it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The WebView is the dialog's content view, the first child of its content frame.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        // Robolectric's WebView loads nothing, so the authorize URL is fetched directly over HTTP.
        HttpURLConnection authorize = (HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header, the callback with its verifier, can
        // be read.
        authorize.setInstanceFollowRedirects(false);
        String callback = authorize.getHeaderField("Location");
        if (verifier != null) {
            // Putting a different verifier in its place makes the access-token exchange fail.
            callback = callback.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=" + verifier);
        }
        // Calls the client as a real WebView would on navigation, and TwitterApp catches the
        // callback.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, callback);
    }
}
