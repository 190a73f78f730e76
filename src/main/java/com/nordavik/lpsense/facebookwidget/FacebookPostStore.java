/*
 * Turns one Graph API post object into a FacebookProvider row and writes it. It first tries an
 * update on postId and inserts only when no row matched. Only the flag for the list passed in is
 * set, so a post seen in both the news feed and the wall ends with both flags at 1.
 */
package com.nordavik.lpsense.facebookwidget;

import android.content.ContentResolver;
import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Keeps Graph API posts in FacebookProvider. A post saved again updates its row, keeping the
 * other list's flag.
 */
public final class FacebookPostStore {
    public static final int NEWS_FEED = 1;
    public static final int WALL = 2;

    private FacebookPostStore() {
    }

    public static void save(ContentResolver resolver, JSONObject post, int list) throws JSONException, ParseException {
        String id = post.getString("id");
        JSONObject from = post.optJSONObject("from");
        ContentValues values = new ContentValues();
        values.put("postId", id);
        // created_time must carry a numeric zone offset such as +0000 to match Z, or parse throws
        // ParseException. The parsed time is stored as epoch milliseconds.
        values.put("createdTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(post.getString("created_time")).getTime());
        values.put("author", from == null ? null : from.optString("name"));
        // A post without a message falls back to its story; without either, an empty string is
        // stored.
        values.put("message", post.optString("message", post.optString("story")));
        values.put("caption", post.optString("caption", null));
        values.put("link", post.optString("link", null));
        values.put("likes", count(post, "likes"));
        values.put("comments", count(post, "comments"));
        // Any list value other than NEWS_FEED sets inWall.
        values.put(list == NEWS_FEED ? "inNews" : "inWall", 1);
        // Update comes first because postId is UNIQUE. Zero updated rows means the post is new,
        // and the flag not set here then takes its column default of 0.
        if (resolver.update(FacebookProvider.CONTENT_URI, values, "postId=?", new String[] {id}) == 0)
            resolver.insert(FacebookProvider.CONTENT_URI, values);
    }

    private static int count(JSONObject post, String name) {
        JSONObject counted = post.optJSONObject(name);
        // A missing likes or comments object, or one without a count, gives 0.
        return counted == null ? 0 : counted.optInt("count", 0);
    }
}
