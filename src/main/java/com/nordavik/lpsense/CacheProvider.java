/*
 * Serves one SQLite table through the content provider calls, with a subclass supplying the table
 * name and its CREATE statement. The database file is named after the table and opened lazily by
 * the helper built in onCreate. Every query, insert, update and delete goes to that one table,
 * whatever the URI path.
 */
package com.nordavik.lpsense;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A content provider over one SQLite table of cached feed rows. A query honours "?limit=" on its
 * URI.
 */
public abstract class CacheProvider extends ContentProvider {
    private final String table;
    private final String schema;
    private SQLiteOpenHelper helper;

    protected CacheProvider(String table, String schema) {
        this.table = table;
        this.schema = schema;
    }

    @Override
    public boolean onCreate() {
        // Version 1. Raising it runs onUpgrade, which drops the table and rebuilds it empty, so
        // cached rows are lost rather than migrated.
        helper = new SQLiteOpenHelper(getContext(), table + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(schema);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
                onCreate(db);
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A missing limit parameter gives null, which means no LIMIT. With ?limit=20 at most 20
        // rows come back.
        Cursor cursor = helper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder, uri.getQueryParameter("limit"));
        // Cursors watch the request URI, so a notifyChange on that URI makes them reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, and that -1 then becomes the appended id.
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        return helper.getWritableDatabase().delete(table, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.nordavik." + table;
    }
}
