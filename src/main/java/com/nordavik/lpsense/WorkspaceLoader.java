/*
 * Runs on its own thread, parses the workspace JSON array from the default preferences and splits
 * its entries into folder items and widget pairs. It then hands both lists to
 * BindWorkspaceRunnable on the UI thread. The launcher serves both as the preferences context and
 * as the way to reach the UI thread.
 */
package com.nordavik.lpsense;

import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the saved workspace entries off the UI thread: live folders as items, LP widgets as
 * {kind, screen} pairs. The launcher binds them on the UI thread.
 */
final class WorkspaceLoader extends Thread {
    private final Launcher launcher;

    WorkspaceLoader(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        ArrayList items = new ArrayList();
        ArrayList widgets = new ArrayList();
        // With nothing saved, the default [] gives two empty lists, and the bind still runs.
        String saved = PreferenceManager.getDefaultSharedPreferences(launcher).getString(Launcher.WORKSPACE_KEY, "[]");
        try {
            JSONArray entries = new JSONArray(saved);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // Any type other than folder is read as a widget with a kind and a screen.
                if (entry.getString("type").equals("folder"))
                    items.add(new LiveFolderInfo(entry.getString("title"), Uri.parse(entry.getString("uri")), entry.getInt("screen")));
                else
                    widgets.add(new int[] { entry.getInt("kind"), entry.getInt("screen") });
            }
        } catch (JSONException e) {
            // A bad entry stops the loop, but entries read before it are still bound.
            Log.e("LauncherPro", "Unreadable workspace entries: " + e.getMessage());
        }
        launcher.runOnUiThread(new BindWorkspaceRunnable(this, launcher, items, widgets));
    }
}
