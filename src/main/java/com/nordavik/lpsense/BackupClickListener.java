/*
 * Handles the confirm button of a backup dialog. It replaces any earlier backup folder on the SD
 * card with a full copy of the app's private data folder, then adds an empty .nomedia file to it.
 * Success is judged only by whether the backup folder exists afterwards and is shown in a dialog
 * that can't be cancelled. A missing folder and any exception both show the same error toast.
 */
package com.nordavik.lpsense;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

final class BackupClickListener implements DialogInterface.OnClickListener {
    private LauncherPreferencesActivity activity;
    private final Context context;

    BackupClickListener(LauncherPreferencesActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The confirmation dialog is closed first, so the result dialog or toast appears on its
        // own.
        dialogInterface.cancel();

        try {
            final File dataDir = new File("/data/data/com.nordavik.lpsense");
            final File backupDir = new File("/sdcard/launcherpro_backup");

            // Deleting the old backup first means the new one holds only current files, with no
            // leftovers from an earlier backup.
            if (backupDir.exists())
                activity.deleteRecursively(backupDir);

            activity.copyRecursively(dataDir, backupDir);

            // Failing to create the marker file is ignored and does not change the reported
            // outcome.
            try {
                new File("/sdcard/launcherpro_backup/.nomedia").createNewFile();
            } catch (Exception e) {
            }

            if (backupDir.exists()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("SUCCESS!")
                        .setMessage("A backup was successfully created on your SD card:\n/sdcard/launcherpro_backup")
                        .setCancelable(false)
                        .setPositiveButton("OK", new CancelClickListener(activity));
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Toast.makeText(context, "An error occurred while trying to create the backup. Please make sure the SD card is available", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "An error occurred while trying to create the backup. Please make sure the SD card is available", Toast.LENGTH_LONG).show();
        }
    }
}
