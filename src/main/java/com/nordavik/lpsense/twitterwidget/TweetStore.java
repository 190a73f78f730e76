/*
 * Maps a twitter4j status or direct message onto one TwitterProvider row and inserts it. Both
 * public save methods feed the private one, and direct messages are always stored as type 3.
 * Replacement rests on the table's UNIQUE (tweetId, type) ON CONFLICT REPLACE, so the same tweet
 * may sit in two rows under different types.
 */
package com.nordavik.lpsense.twitterwidget;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.net.URL;
import java.util.Date;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.User;

/**
 * Keeps tweets and direct messages in TwitterProvider; saving one again replaces its row.
 */
public final class TweetStore {

    private TweetStore() {
    }

    public static void save(ContentResolver resolver, Status status, int type) {
        save(resolver, status.getId(), type, status.getCreatedAt(), status.getUser(), status.getText());
    }

    public static void save(ContentResolver resolver, DirectMessage message) {
        save(resolver, message.getId(), 3, message.getCreatedAt(), message.getSender(), message.getText());
    }

    private static void save(ContentResolver resolver, long id, int type, Date createdAt, User user, String text) {
        ContentValues values = new ContentValues();
        values.put("tweetId", id);
        values.put("type", type);
        values.put("timestamp", createdAt.getTime());
        // author keeps the screen name and name keeps the display name; FriendsWidget shows the
        // display name.
        values.put("author", user.getScreenName());
        values.put("name", user.getName());
        values.put("text", text);
        URL avatar = user.getProfileImageURL();
        // A user without a profile image URL stores a null avatar, which FriendsAdapter shows as
        // no photo.
        values.put("avatar", avatar == null ? null : avatar.toString());
        resolver.insert(Tweets.CONTENT_URI, values);
    }
}
