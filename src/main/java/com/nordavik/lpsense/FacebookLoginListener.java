/*
 * Stores the access token from a completed Facebook sign-in in the default shared preferences
 * under facebook_accessToken, then confirms with a long toast. A Facebook error is handed to
 * FacebookFailureRunnable on the UI thread.
 */
package com.nordavik.lpsense;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
/**
 * Receives the Facebook sign-in result and keeps the access token for the friends widget.
 */
final class FacebookLoginListener implements Facebook.DialogListener {
    final LauncherPreferencesActivity context;

    FacebookLoginListener(LauncherPreferencesActivity activity, Facebook facebook) {
        this.context = activity;
    }

    @Override
    public final void onComplete(Bundle values) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("facebook_accessToken", values.getString("access_token")).commit();
        Toast.makeText(context, "Facebook authentication was completed successfully.", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onFacebookError(FacebookError error) {
        context.runOnUiThread(new FacebookFailureRunnable(this));
    }
}
