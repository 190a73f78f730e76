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

        try {
            final File dataDir = new File("/data/data/com.nordavik.lpsense");
            final File backupDir = new File("/sdcard/launcherpro_backup");

            if (backupDir.exists()) {
                if (dataDir.exists()) {
                    activity.deleteRecursively(dataDir);
                }

                activity.copyRecursively(backupDir, dataDir);

                if (dataDir.exists()) {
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
            Toast.makeText(context, "An error occurred while trying to restore the backup. Please make sure the SD card is available", Toast.LENGTH_LONG).show();
        }
    }
}
