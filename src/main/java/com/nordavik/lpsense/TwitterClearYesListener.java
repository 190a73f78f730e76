/*
 * Handles Yes in the clear-tweets dialog. It deletes every cached tweet row, then notifies the
 * friends URI so whatever observes it reloads.
 */
package com.nordavik.lpsense;

import android.content.ContentResolver;
import android.content.DialogInterface;

import com.nordavik.lpsense.friendswidget.FriendsUpdateService;
import com.nordavik.lpsense.twitterwidget.Tweets;

final class TwitterClearYesListener implements DialogInterface.OnClickListener {
    private LauncherPreferencesActivity activity;

    TwitterClearYesListener(LauncherPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        ContentResolver resolver = activity.getContentResolver();
        // A null selection and null arguments select all rows.
        resolver.delete(Tweets.CONTENT_URI, null, null);
        resolver.notifyChange(FriendsUpdateService.FRIENDS_URI, null);
    }
}
