package com.nordavik.lpsense;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Receives the Facebook sign-in result and keeps the access token for the friends widget.
 */
final class FacebookLoginListener implements com.a.a.c {
    final LauncherPreferencesActivity context;

    FacebookLoginListener(LauncherPreferencesActivity activity, com.a.a.e facebook) {
        this.context = activity;
    }

    @Override
    public final void onComplete(Bundle values) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("facebook_accessToken", values.getString("access_token")).commit();
        Toast.makeText(context, "Facebook authentication was completed successfully.", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onError(com.a.a.d error) {
        context.runOnUiThread(new FacebookFailureRunnable(this));
    }
}
