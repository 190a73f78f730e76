/*
 * Handles the Yes button of the Facebook clear dialog. It deletes every row of the Facebook
 * provider, then notifies the friends URI so its observers reload.
 */
package com.nordavik.lpsense;

import android.content.ContentResolver;
import android.content.DialogInterface;

import com.nordavik.lpsense.friendswidget.FriendsUpdateService;
import com.nordavik.lpsense.facebookwidget.FacebookProvider;

final class FacebookClearYesListener implements DialogInterface.OnClickListener {
    private LauncherPreferencesActivity activity;

    FacebookClearYesListener(LauncherPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        ContentResolver resolver = activity.getContentResolver();
        resolver.delete(FacebookProvider.CONTENT_URI, null, null);
        resolver.notifyChange(FriendsUpdateService.FRIENDS_URI, null);
    }
}
