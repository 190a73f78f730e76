/*
 * Stand-in for the browser's bookmarks provider (content://browser/bookmarks), which belongs to
 * another program. Kept in memory; rows are added with insert(title, url).
 */
package com.nordavik.lpsense.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class BookmarksProvider extends ContentProvider {

    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {"_id", "title", "url", "bookmark"};
        MatrixCursor cursor = new MatrixCursor(projection == null ? columns : projection);
        // Selection, arguments and sort order are ignored and every row comes back, unlike the
        // browser's provider, which filters and sorts.
        for (Object[] row : rows) {
            Object[] values = new Object[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++)
                values[i] = row[List.of(columns).indexOf(cursor.getColumnName(i))];
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = rows.size() + 1;
        rows.add(new Object[] {id, values.getAsString("title"), values.getAsString("url"), 1});
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes every row whatever the selection; update below changes nothing.
        int count = rows.size();
        rows.clear();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/bookmark";
    }
}
