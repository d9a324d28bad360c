/*
 * Runs the OAuth sign-in for posting to Twitter in two hops. authorize() fetches a request token
 * on a worker thread, then on the UI thread shows a dialog whose WebView loads the authorization
 * page. When that page navigates to CALLBACK_URL, the dialog closes and a second worker exchanges
 * the verifier for an access token. The token pair is saved in the private preferences file
 * "twitter", which the constructor reads back, so a later instance gets it without a dialog.
 * mRequestToken is shared between the two hops, and setListener must come before authorize, since
 * both outcomes go to mListener.
 */
package org.cocos2dx.cpp.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/** Signs in to Twitter in a login dialog, stores the access token and posts; listeners run on the UI thread. */
public class TwitterApp {
	/**
	 * Sent to Twitter as the oauth_callback; the WebView never loads a page under it, because
	 * shouldOverrideUrlLoading catches it first.
	 */
	private static final String CALLBACK_URL = "tareusa://twitter-callback";
	private static final String PREF_TOKEN = "access_token";
	private static final String PREF_SECRET = "access_token_secret";

	private final Activity mActivity;
	private final SharedPreferences mPrefs;
	private final Twitter mTwitter;
	private TwDialogListener mListener;
	private RequestToken mRequestToken;

	public interface TwDialogListener {
		void onComplete(String value);
		void onError(String value);
	}

	public TwitterApp(Activity activity, String consumerKey, String secretKey) {
		mActivity = activity;
		mPrefs = activity.getSharedPreferences("twitter", Context.MODE_PRIVATE);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(consumerKey, secretKey);
		// Only the token key is checked here and the secret is read alongside it, so the two must
		// be written together, as getAccessToken does.
		if (hasAccessToken()) {
			mTwitter.setOAuthAccessToken(new AccessToken(mPrefs.getString(PREF_TOKEN, null),
					mPrefs.getString(PREF_SECRET, null)));
		}
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	/**
	 * True once any token is stored, even one the server no longer accepts; nothing here asks the
	 * server.
	 */
	public boolean hasAccessToken() {
		return mPrefs.getString(PREF_TOKEN, null) != null;
	}

	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The network call runs off the UI thread, and the dialog must then be built
					// back on it.
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoginDialog(mRequestToken.getAuthorizationURL());
						}
					});
				} catch (TwitterException e) {
					reportError(e.getMessage());
				}
			}
		}.start();
	}

	private void showLoginDialog(String url) {
		final Dialog dialog = new Dialog(mActivity);
		WebView webView = new WebView(mActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the sign-in pages itself.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				dialog.dismiss();
				// The verifier in the callback's query goes with mRequestToken to the exchange.
				getAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			}
		});
		dialog.setContentView(webView);
		dialog.show();
		webView.loadUrl(url);
	}

	private void getAccessToken(final String verifier) {
		new Thread() {
			@Override
			public void run() {
				try {
					final AccessToken token = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					// commit() writes synchronously on this worker, so the token is stored before
					// onComplete runs and hasAccessToken is already true there.
					mPrefs.edit().putString(PREF_TOKEN, token.getToken())
							.putString(PREF_SECRET, token.getTokenSecret()).commit();
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mListener.onComplete(token.getScreenName());
						}
					});
				} catch (TwitterException e) {
					// The exception's own text is dropped here, unlike a request-token failure,
					// which passes its message on.
					reportError("Error getting access token");
				}
			}
		}.start();
	}

	private void reportError(final String message) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListener.onError(message);
			}
		});
	}

	/**
	 * Sends on the calling thread and throws TwitterException when the request fails or the server
	 * refuses it, so callers keep it off the UI thread.
	 */
	public void updateStatus(String status) throws TwitterException {
		mTwitter.updateStatus(status);
	}

	public void updateStatusWithImage(String status, String imageName, InputStream image)
			throws TwitterException {
		StatusUpdate update = new StatusUpdate(status);
		// The stream is read only when updateStatus below sends the update; imageName is the file
		// name given with it.
		update.setMedia(imageName, image);
		mTwitter.updateStatus(update);
	}
}
