/*
 * Holds a workspace live folder's title, the URI of its content and the index of the workspace
 * screen it sits on.
 */
package com.nordavik.lpsense;

import android.net.Uri;

/**
 * A live folder on the workspace: its title, the content it lists and its screen.
 */
final class LiveFolderInfo {
    final String title;
    final Uri uri;
    final int screen;

    LiveFolderInfo(String title, Uri uri, int screen) {
        this.title = title;
        this.uri = uri;
        this.screen = screen;
    }
}
