/*
 * Runs a live folder's content query, sorted by name, in the background and gives the cursor to
 * the folder as a new LiveFolderAdapter. The folder is held through a weak reference, so a pending
 * query does not keep it alive. If the folder is gone, no query is made, or a cursor that is
 * already open is closed. A cancelled task goes through onPostExecute, which closes its cursor.
 */
package com.nordavik.lpsense;

import android.database.Cursor;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

final class LiveFolderQueryTask extends AsyncTask {
    private LiveFolderInfo item;
    private final WeakReference folderRef;

    LiveFolderQueryTask(LiveFolder folder) {
        folderRef = new WeakReference(folder);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        Cursor cursor = null;
        LiveFolder folder = (LiveFolder)folderRef.get();
        if(folder != null) {
            // Only the first parameter is used. It is kept in a field because onPostExecute needs
            // it to build the adapter.
            item = ((LiveFolderInfo[])params)[0];
            cursor = folder.launcher.getContentResolver().query(item.uri, null, null, null, "name ASC");
        }

        return cursor;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Cursor cursor = (Cursor)result;
        if(isCancelled()) {
            if(cursor != null)
                cursor.close();
        }
        else if(cursor != null) {
            LiveFolder folder = (LiveFolder)folderRef.get();
            if(folder != null) {
                Launcher launcher = folder.launcher;
                folder.setContentAdapter(new LiveFolderAdapter(launcher, item, cursor));
            }
            else
                cursor.close();
        }
    }

    @Override
    protected final void onCancelled(Object result) {
        onPostExecute(result);
    }
}
