/*
 * When run, hands the loaded workspace items and widgets to launcher.bindWorkspaceItems. The lists
 * are held by reference, so any change made to them before run is seen by the bind.
 */
package com.nordavik.lpsense;

import java.util.ArrayList;

final class BindWorkspaceRunnable implements Runnable {
    private WorkspaceLoader owner;
    private final Launcher launcher;
    private final ArrayList items;
    private final ArrayList widgets;

    BindWorkspaceRunnable(WorkspaceLoader owner, Launcher launcher, ArrayList items, ArrayList widgets) {
        this.owner = owner;
        this.launcher = launcher;
        this.items = items;
        this.widgets = widgets;
    }

    @Override
    public final void run() {
        launcher.bindWorkspaceItems(items, widgets);
    }
}
