/*
 * On any preference change, offers a restart through the activity's dialog. It returns true, so
 * the new value is still saved.
 */
package com.nordavik.lpsense;

import android.preference.Preference;

final class PrefChangeRestartListener implements Preference.OnPreferenceChangeListener {
    private LauncherPreferencesActivity activity;

    PrefChangeRestartListener(LauncherPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        activity.showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
        return true;
    }
}
