/*
 * Posts the text of the status dialog's input to Twitter, Facebook or both off the UI thread, then
 * reports the outcome. onPreExecute shows dialog 1, doInBackground runs postStatus, and
 * onPostExecute dismisses that dialog and shows a toast. Only on success does it start the friends
 * update service and finish the activity. A failure on one network is reported at once and does
 * not stop the post to the other.
 */
package com.nordavik.lpsense.friendswidget;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.nordavik.lpsense.twitterwidget.TwitterProvider;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

final class StatusUpdateTask extends AsyncTask {

	final StatusDialog owner;
	
	private final boolean postToTwitter;

	private final AccessToken twitterToken;

	private final boolean postToFacebook;

	private final String facebookToken;

	StatusUpdateTask(StatusDialog owner, boolean postTwitter, AccessToken twitterToken, boolean postFacebook, String facebookToken) {
		this.owner = owner;
		this.postToTwitter = postTwitter;
		this.twitterToken = twitterToken;
		this.postToFacebook = postFacebook;
		this.facebookToken = facebookToken;
	}

	private String[] postStatus() {
		boolean twitterOk = true;
		if(postToTwitter) {
            try {
                Twitter twitter = new TwitterFactory().getInstance();
                twitter.setOAuthConsumer(TwitterProvider.CONSUMER_KEY, TwitterProvider.CONSUMER_SECRET);
               	twitter.setOAuthAccessToken(twitterToken);
                // send updated status to twitter
                twitter.updateStatus(owner.activity.statusInput.getText().toString());
            } catch (Exception e) {
            	twitterOk = false;
            	// Errors go through runOnUiThread because this code runs inside doInBackground,
            	// off the UI thread.
            	owner.activity.runOnUiThread(new TwitterErrorRunnable(this, e));
            }
        }
		boolean facebookOk = true;
		if(postToFacebook) {
            try {
                Facebook fb = new Facebook("YOUR_FACEBOOK_APP_ID");
                fb.setAccessToken(facebookToken);
                // send updated status to facebook
                Bundle params = new Bundle();
                params.putString("message", owner.activity.statusInput.getText().toString());
                fb.request("me/feed", params, "POST");
            } catch (Exception e) {
            	facebookOk = false;
            	owner.activity.runOnUiThread(new FacebookErrorRunnable(this, e));
            }
        }
		// The reply is a code, OK or NO, plus the toast text; an unselected network counts as
		// success, so posting to neither still yields OK.
		return (twitterOk && facebookOk ? new String[] { "OK", "Your status was successfully updated" } : new String[] { "NO", "Errors were encountered while trying to update your status" });
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return postStatus();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// dismiss the progress dialog
		String[] reply = (String[]) result;
		// Any exception while dismissing dialog 1 is ignored so that the toast and the follow-up
		// steps still run.
		try {
			owner.activity.dismissDialog(1);
		} catch(Exception de) {}
		Toast.makeText(
			owner.activity,
			reply[1],
			Toast.LENGTH_LONG
		).show();
		if(reply[0].equals("OK")) {
			// refresh the stored data
			owner.activity.startService(
				FriendsUpdateService.createIntent(
					owner.activity,
					true
				)
			);
			owner.activity.finish();
		}
	}

	@Override
	protected final void onPreExecute() {
		owner.activity.showDialog(1);
	}
}
