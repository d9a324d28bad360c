package org.cocos2dx.cpp.twitter;

import static org.cocos2dx.cpp.AppExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.IOException;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import twitterapi.TwitterApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwitterActivityTest {
    private static final String POSTED = "Your comment successfully posted on your wall.";
    private static final String CONNECTION = "Your comment failed to post. Please check your internet connection.";
    private static TwitterApiStandIn server;
    private static int port;

    @BeforeClass
    public static void startServer() throws IOException {
        // pointTwitter4j sets system properties to this port, so later restarts must reuse it.
        server = new TwitterApiStandIn(0);
        server.pointTwitter4j();
        port = server.port();
    }

    private static void assertFinished(TwitterActivity activity, String toast, int result) throws Exception {
        // Waits for the activity to finish, then checks the latest toast and the result code.
        idleUntil(activity::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(result, shadowOf(activity).getResultCode());
    }

    private static boolean signedIn(Activity activity) {
        // A new TwitterApp only reads the shared "twitter" preferences, so empty consumer keys are
        // enough.
        return new TwitterApp(activity, "", "").hasAccessToken();
    }

    @Test
    public void signInStoresTokenThenPostsTextWithImage() throws Exception {
        TwitterActivity activity = share("I scored 120", "share.png");
        signIn(null);
        assertFinished(activity, POSTED, Activity.RESULT_OK);
        assertTrue(signedIn(activity));
        // Posts accumulate across tests, so the last one belongs to this test.
        TwitterApiStandIn.Post post = server.posts().get(server.posts().size() - 1);
        assertEquals("I scored 120", post.text());
        // The posted bytes equal the asset, showing the image went out unchanged.
        assertArrayEquals(activity.getAssets().open("share.png").readAllBytes(), post.media());
    }

    @Test
    public void storedTokenPostsAtOnceAndTheSameTextAgainIsRefused() throws Exception {
        share("first", "share.png");
        signIn(null);
        // Waiting for the first toast makes sure the token is stored before the next shares, which
        // then post without a dialog.
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertFinished(share("Rabbit ears", "share.png"), POSTED, Activity.RESULT_OK);
        // The same text from the same user gets a 403 from the server, which leads to the
        // duplicate message and RESULT_CANCELED.
        assertFinished(share("Rabbit ears", "share.png"),
                "Your comment failed to post. You cannot post duplicate comment.", Activity.RESULT_CANCELED);
    }

    @Test
    public void wrongVerifierFinishesWithoutToast() throws Exception {
        TwitterActivity activity = share("never posted", "share.png");
        // The server answers the exchange with 401; the activity finishes with no toast and no
        // token stored.
        signIn("wrong");
        idleUntil(activity::isFinishing);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(signedIn(activity));
    }

    @Test
    public void otherFailuresToastConnectionMessage() throws Exception {
        // With the server down, the request-token call fails, which ends in the connection toast,
        // unlike the rejected verifier above.
        server.stop();
        try {
            assertFinished(share("server unreachable", "share.png"), CONNECTION, Activity.RESULT_CANCELED);
        } finally {
            // The restart uses the same port because twitter4j was pointed at it.
            server = new TwitterApiStandIn(port);
        }
        // Sign-in succeeds, but the missing asset makes the post fail with the connection toast.
        TwitterActivity missingAsset = share("no image", "missing.png");
        signIn(null);
        assertFinished(missingAsset, CONNECTION, Activity.RESULT_CANCELED);
        server.stop();
        // A new server has no users, so the token stored just now is unknown to it and the post is
        // refused with 401.
        server = new TwitterApiStandIn(port);
        assertFinished(share("token forgotten by the server", "share.png"), CONNECTION, Activity.RESULT_CANCELED);
    }
}
