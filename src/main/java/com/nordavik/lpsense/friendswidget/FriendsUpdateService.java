/*
 * On each start, reloads both saved sign-ins from the default preferences and starts a new
 * FeedUpdateTask thread with this service. The Twitter token is kept in a field and the Facebook
 * token in FriendsWidget's static field, so a sign-in or sign-out since the last run is picked up.
 * START_NOT_STICKY means a killed service is not restarted.
 */
package com.nordavik.lpsense.friendswidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import twitter4j.auth.AccessToken;

/**
 * Refreshes the friends widget's Facebook posts and tweets with the saved tokens, on a worker
 * thread, then stops.
 */
public final class FriendsUpdateService extends Service {

	/** Notified whenever the friends widget's data has changed. */
	public static final Uri FRIENDS_URI = Uri.parse("content://com.nordavik.lpsense.friends");

	/**
	 * Null when Twitter is not signed in; replaced at every start.
	 */
	AccessToken twitterToken;

	public static Intent createIntent(Context context, boolean manual) {
		return new Intent(context, FriendsUpdateService.class).putExtra("manual", manual);
	}

	/** The saved Twitter access token, or null when Twitter is not signed in. */
	static AccessToken loadTwitterToken(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String token = prefs.getString("twitter_accessToken", null);
		String secret = prefs.getString("twitter_accessTokenSecret", null);
		// Both halves must be present; if either is missing, Twitter counts as signed out.
		return token == null || secret == null ? null : new AccessToken(token, secret);
	}

	/** The saved Facebook access token, or null when Facebook is not signed in. */
	static String loadFacebookToken(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("facebook_accessToken", null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		twitterToken = loadTwitterToken(this);
		FriendsWidget.facebookToken = loadFacebookToken(this);
		// Each start command starts its own thread, and onStartCommand returns without waiting for
		// it.
		new Thread(new FeedUpdateTask(this)).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
