/*
 * Starts Twitter's OAuth sign-in by getting a request token for the app's callback URI. It stores
 * the token and its secret in the default shared preferences, then opens the authorization page in
 * a browser. Any failure is shown through ErrorToastRunnable on the UI thread.
 */
package com.nordavik.lpsense;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.nordavik.lpsense.twitterwidget.TwitterProvider;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/**
 * Asks Twitter for a request token and opens its authorization page. Twitter sends the user back
 * to launcherpro://twitauth, which LauncherPreferencesActivity.onNewIntent completes.
 */
final class TwitterAuthRunnable implements Runnable {
    final LauncherPreferencesActivity context;

    TwitterAuthRunnable(LauncherPreferencesActivity activity) {
        this.context = activity;
    }

    @Override
    public final void run() {
        try {
            Twitter twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer(TwitterProvider.CONSUMER_KEY, TwitterProvider.CONSUMER_SECRET);
            // Makes a network request and throws on failure, which ends in the catch with nothing
            // stored.
            RequestToken requestToken = twitter.getOAuthRequestToken("launcherpro://twitauth");

            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
            e.putString("twitter_requestToken", requestToken.getToken());
            e.putString("twitter_requestTokenSecret", requestToken.getTokenSecret());
            // Committed before the browser opens, so the token and secret are stored before
            // Twitter can call back.
            e.commit();

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL())));
        } catch (Exception e) {
            context.runOnUiThread(new ErrorToastRunnable(this, e));
        }
    }
}
