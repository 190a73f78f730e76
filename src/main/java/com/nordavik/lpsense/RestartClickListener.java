/*
 * Restarts the app when the dialog button is pressed. From API level FROYO onward it kills its own
 * process. On older levels it asks ActivityManager to restart the package by name.
 */
package com.nordavik.lpsense;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.os.Build;

final class RestartClickListener implements DialogInterface.OnClickListener {
    private LauncherPreferencesActivity activity;

    RestartClickListener(LauncherPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            ((ActivityManager)activity.getSystemService(Activity.ACTIVITY_SERVICE)).restartPackage("com.nordavik.lpsense");
        }
    }
}
