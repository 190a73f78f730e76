/*
 * Restores the SD card backup folder into the app's private data folder. The backup is copied into
 * a staging folder, every other entry in the data folder is deleted, the staged entries are moved
 * up by rename, and the staging folder is removed. Success is judged by whether that last delete
 * works, and then a restart is offered. Any exception removes the staging folder and shows the
 * same error toast as a missing backup.
 */
package com.nordavik.lpsense;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

final class RestoreClickListener implements DialogInterface.OnClickListener {
    private LauncherPreferencesActivity activity;
    private final Context context;

    RestoreClickListener(LauncherPreferencesActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        // Declared outside the try, so the catch block can remove a partial copy.
        final File staging = new File("/data/data/com.nordavik.lpsense/restore_tmp");

        try {
            final File dataDir = new File("/data/data/com.nordavik.lpsense");
            final File backupDir = new File("/sdcard/launcherpro_backup");

            if (backupDir.exists()) {
                // The backup is copied into a folder inside the data folder first, so a failed
                // copy leaves the current data as it was. Only then does it replace that data.
                dataDir.mkdir();
                // Clears any staging folder left over from an earlier failed run before copying
                // into it.
                activity.deleteRecursively(staging);
                activity.copyRecursively(backupDir, staging);
                for (File old : dataDir.listFiles()) {
                    // The staging folder sits inside the data folder, so it is skipped here.
                    // Deleting it would destroy the restored copy.
                    if (!old.equals(staging)) {
                        activity.deleteRecursively(old);
                    }
                }
                for (File restored : staging.listFiles()) {
                    // Rename results are not checked. A failed rename leaves its entry in staging,
                    // so staging.delete below fails on a folder that isn't empty and the error
                    // toast is shown.
                    restored.renameTo(new File(dataDir, restored.getName()));
                }

                if (staging.delete()) {
                    activity.showRestartDialog("SUCCESS!",
                            "The backup was restored successfully.\n\nYour changes won't take effect until you restart LauncherPro.\n\nWould you like to restart now?");
                } else {
                    Toast.makeText(context, "An error occurred while trying to restore the backup. Please make sure the SD card is available", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "An error occurred while trying to restore the backup. Please make sure the SD card is available", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.deleteRecursively(staging);
            Toast.makeText(context, "An error occurred while trying to restore the backup. Please make sure the SD card is available", Toast.LENGTH_LONG).show();
        }
    }
}
