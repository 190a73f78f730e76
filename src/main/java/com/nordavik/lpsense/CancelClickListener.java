/*
 * A dialog button handler that only cancels its dialog. Cancelling also fires any cancel listener
 * set on that dialog.
 */
package com.nordavik.lpsense;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private LauncherPreferencesActivity activity;

    CancelClickListener(LauncherPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        dialogInterface.cancel();
    }
}
