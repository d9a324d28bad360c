/*
 * Posts a message plus an image read from the app's assets to Twitter, using the "shareMessage"
 * and "shareImage" intent extras. onCreate builds a TwitterApp from the consumer keys in string
 * resources. It then either posts at once, when an access token is already held, or starts
 * authorization, whose listener posts on success. The upload runs on a worker thread that reports
 * its outcome as a message code to mHandler. The handler shows a toast, sets the activity result
 * and finishes.
 */
package org.cocos2dx.cpp.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import jp.ralvenex.tareusa.us.R;

import twitter4j.TwitterException;

public class TwitterActivity extends Activity {
	
	private String twitterTag = "TestPost";
	private TwitterApp mTwitter;
	/**
	 * Both fields are filled from the intent extras in onCreate and read by sendToTwitter;
	 * shareImage is an asset path opened through the AssetManager.
	 */
	private String shareMessage = null;
	private String shareImage = null;
	
	// Twitter constants
	private static final int TWITTER_ON_COMPLETE = 1;
	/**
	 * Codes sent from the worker thread to mHandler; each one selects one toast, one activity
	 * result and a finish.
	 */
	private static final int TWITTER_RECEIVED_SAME_TWEET = 2;
	private static final int TWITTER_RECEIVED_FAILED = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		mTwitter = new TwitterApp(this, 
				this.getResources().getString(R.string.twitter_consumer_key), 
				this.getResources().getString(R.string.twitter_secret_key));
		
		// The listener is set before authorize, because its onComplete is what triggers the post
		// after login succeeds.
		mTwitter.setListener(mTwLoginDialogListener);
		
		
		// getExtras() must return non-null, so the launching intent has to carry extras; a missing
		// key leaves the field null.
		shareMessage = getIntent().getExtras().getString("shareMessage");
		shareImage = getIntent().getExtras().getString("shareImage");
		
		if (mTwitter.hasAccessToken()) {
			// update status
			sendToTwitter();
			
		} else {
			// log the user in
			mTwitter.authorize();
			Log.i(twitterTag, twitterTag + " authorize ");
		}
		        

	}
	
	private void sendToTwitter() {
		postToTwitterWithImage(shareMessage, shareImage);
		Log.i(twitterTag, twitterTag + " postToTwitter ");
	}
	
	// Twitter stuff
	private final TwitterApp.TwDialogListener mTwLoginDialogListener =
			new TwitterApp.TwDialogListener() {
				@Override
				public void onComplete(String value) {
					sendToTwitter();
				}

				@Override
				public void onError(String value) {
					// The toast is skipped only when the error text is exactly this string; the
					// activity finishes either way, and no result is set on this path.
					if (!value.equals("Error getting access token")) {
						Toast.makeText(TwitterActivity.this,
								"Your comment failed to post. Please check your internet " +
										"connection.", Toast.LENGTH_LONG).show();
					}

					Log.i(twitterTag, "------ finish03 -------");
					finish();
				}

			};
			
			
			// Twitter progress handler
			private Handler mHandler = new Handler() {
				@Override
				public void handleMessage(final Message msg) {
					// The handler is created during field initialization, so it runs on the thread
					// that built the activity, and toasts and finish happen there rather than on
					// the worker. Only success sets RESULT_OK; both failure codes set
					// RESULT_CANCELED.
					switch (msg.what) {
					case TWITTER_ON_COMPLETE:
						Toast.makeText(TwitterActivity.this, "Your comment successfully posted on your " +
								"wall.", Toast.LENGTH_LONG).show();
						Log.d("TwitterActivity", "TWITTER_ON_COMPLETE-1");
						setResult(Activity.RESULT_OK, null);
						
						Log.i(twitterTag, "------ finish04 -------");
						finish();
						break;

					case TWITTER_RECEIVED_SAME_TWEET:
						Toast.makeText(TwitterActivity.this, "Your comment failed to post. " +
								"You cannot post duplicate comment.",
								Toast.LENGTH_LONG).show();
						Log.d("TwitterActivity", "TWITTER_RECEIVED_SAME_TWEET...............................");
						setResult(Activity.RESULT_CANCELED, null);
						
						Log.i(twitterTag, "------ finish05 -------");
						finish();
						break;

					case TWITTER_RECEIVED_FAILED:
						Toast.makeText(TwitterActivity.this, "Your comment failed to post. Please " +
								"check your internet connection.", Toast.LENGTH_LONG).show();
						Log.d("TwitterActivity", "RESULT_CANCELED...............................");
						setResult(Activity.RESULT_CANCELED, null);
						
						Log.i(twitterTag, "------ finish06 -------");
						finish();
						break;
					}
				}

			};
			
			private void postToTwitter(final String review) {

				new Thread() {
					@Override
					public void run() {
						try {
							mTwitter.updateStatus(review);
							Message msg = new Message();
							msg.what = TWITTER_ON_COMPLETE;

							mHandler.sendMessage(msg);

							

						} catch (TwitterException e) {
							if (e.getStatusCode() == 403) {
								// Error, same tweet.
								Message msg = new Message();
								msg.what = TWITTER_RECEIVED_SAME_TWEET;

								mHandler.sendMessage(msg);
							
							} else {
								// Error, other twitter errors.
								Message msg = new Message();
								msg.what = TWITTER_RECEIVED_FAILED;

								mHandler.sendMessage(msg);
							}
						}
						Log.i(twitterTag, "------ finish01 -------");
						finish();
					}
				}.start();

			}
			
			private void postToTwitterWithImage(final String review, final String image) {

				new Thread() {
					@Override
					public void run() {
						
						InputStream is = null;
						try {
							is = getResources().getAssets().open(image);
							mTwitter.updateStatusWithImage(review, image, is);
							Message msg = new Message();
							msg.what = TWITTER_ON_COMPLETE;

							mHandler.sendMessage(msg);
						} catch (TwitterException e) {
							// Status code 403 is treated as a duplicate post; any other Twitter
							// error, and an unreadable asset, both map to the generic failure
							// code.
							if (e.getStatusCode() == 403) {
								// Error, same tweet.
								Message msg = new Message();
								msg.what = TWITTER_RECEIVED_SAME_TWEET;

								mHandler.sendMessage(msg);
							
							} else {
								// Error, other twitter errors.
								Message msg = new Message();
								msg.what = TWITTER_RECEIVED_FAILED;

								mHandler.sendMessage(msg);
							}
						} catch (IOException e) {
							// Error, the image asset could not be read.
							Message msg = new Message();
							msg.what = TWITTER_RECEIVED_FAILED;
							mHandler.sendMessage(msg);
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
								}
							}
						}
						// finish is left to mHandler on this path, so the activity stays open
						// until the posted message is handled.
						Log.i(twitterTag, "------ finish02 -------");
					}
				}.start();

			}

			
}
