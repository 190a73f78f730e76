/*
 * Opens a dialog titled with the folder's name and starts LiveFolderQueryTask on the folder at
 * once. It shows rows once setContentAdapter receives an adapter.
 */
package com.nordavik.lpsense;

import android.app.Dialog;
import android.widget.ListView;

/**
 * An open live folder: a dialog that lists the folder's rows once its query returns.
 */
final class LiveFolder extends Dialog {
    final Launcher launcher;
    private final ListView list;

    LiveFolder(Launcher launcher, LiveFolderInfo info) {
        super(launcher);
        this.launcher = launcher;
        setTitle(info.title);
        list = new ListView(launcher);
        setContentView(list);
        new LiveFolderQueryTask(this).execute(new LiveFolderInfo[] { info });
    }

    final void setContentAdapter(LiveFolderAdapter adapter) {
        list.setAdapter(adapter);
        // The adapter also handles taps, opening the tapped row.
        list.setOnItemClickListener(adapter);
    }
}
