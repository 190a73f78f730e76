/*
 * A dialog button handler that does nothing itself. The button still closes the dialog through the
 * standard dialog behaviour.
 */
package com.nordavik.lpsense;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    private LauncherPreferencesActivity activity;

    NoOpClickListener(LauncherPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
