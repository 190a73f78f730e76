/*
 * Defines the status table behind CONTENT_URI and hands its name and CREATE statement to
 * CacheProvider.
 */
package com.nordavik.lpsense.facebookwidget;

import android.net.Uri;

import com.nordavik.lpsense.CacheProvider;

/**
 * The cached Facebook posts, flagged as seen in the news feed, on the wall or both.
 */
public final class FacebookProvider extends CacheProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.nordavik.lpsense.facebook/status");

    public FacebookProvider() {
        // postId is UNIQUE with no conflict clause, which is why FacebookPostStore updates before
        // it inserts. inNews and inWall default to 0.
        super("status", "CREATE TABLE status (_id INTEGER PRIMARY KEY AUTOINCREMENT, postId TEXT UNIQUE, "
                + "createdTime INTEGER, inNews INTEGER DEFAULT 0, inWall INTEGER DEFAULT 0, author TEXT, "
                + "message TEXT, caption TEXT, link TEXT, likes INTEGER, comments INTEGER)");
    }
}
