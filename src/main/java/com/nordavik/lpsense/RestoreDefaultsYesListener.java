/*
 * Answers Yes in the restore-defaults dialog by asking the preferences activity to reset its
 * preferences; the button id is ignored.
 */
package com.nordavik.lpsense;

import android.content.DialogInterface;

final class RestoreDefaultsYesListener implements DialogInterface.OnClickListener {
    private LauncherPreferencesActivity activity;

    RestoreDefaultsYesListener(LauncherPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        activity.resetPreferences();
    }
}
