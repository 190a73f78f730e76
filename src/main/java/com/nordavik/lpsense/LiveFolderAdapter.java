/*
 * Binds a live folder's cursor to TextView rows showing the NAME column. On a tap it starts the
 * row's INTENT column when it has one; otherwise it views the folder URI with the row id appended.
 */
package com.nordavik.lpsense;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.LiveFolders;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * The rows of a live folder by their name; a tap starts the row's intent, or views the row.
 */
final class LiveFolderAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {
    private final Launcher launcher;
    private final LiveFolderInfo info;

    LiveFolderAdapter(Launcher launcher, LiveFolderInfo info, Cursor cursor) {
        super(launcher, cursor, 0);
        this.launcher = launcher;
        this.info = info;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated against the parent for its layout params but not attached, since the list
        // attaches it.
        return launcher.getLayoutInflater().inflate(R.layout.add_list_item, parent, false);
    }

    /**
     * Throws through getColumnIndexOrThrow when the cursor has no NAME column.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(cursor.getString(cursor.getColumnIndexOrThrow(LiveFolders.NAME)));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = getCursor();
        // Moves the shared cursor to the tapped row before reading it.
        cursor.moveToPosition(position);
        int column = cursor.getColumnIndex(LiveFolders.INTENT);
        try {
            // A missing column gives index -1. Row id 7 of a folder without intents opens the
            // folder URI with /7 appended, the id being the row's _id.
            launcher.startActivity(column >= 0 && !cursor.isNull(column)
                    ? Intent.parseUri(cursor.getString(column), 0)
                    : new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(info.uri, id)));
        } catch (Exception e) {
            // A malformed intent URI, or an intent no activity answers, is logged instead of
            // thrown.
            Log.w("LauncherPro", "Cannot open live folder row: " + e.getMessage());
        }
    }
}
