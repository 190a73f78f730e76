/*
 * Gives CacheProvider the tweets table name and its CREATE statement.
 */
package com.nordavik.lpsense.twitterwidget;

import com.nordavik.lpsense.CacheProvider;

/**
 * The cached tweets: home timeline (type 1), mentions (2) and direct messages (3).
 */
public final class TwitterProvider extends CacheProvider {
    public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    public TwitterProvider() {
        // (tweetId, type) is the unique pair, with ON CONFLICT REPLACE, so a re-insert replaces
        // the row while one tweet can still be both a timeline and a mention row.
        super("tweets", "CREATE TABLE tweets (_id INTEGER PRIMARY KEY AUTOINCREMENT, tweetId INTEGER, type INTEGER, "
                + "timestamp INTEGER, author TEXT, name TEXT, text TEXT, avatar TEXT, UNIQUE (tweetId, type) ON CONFLICT REPLACE)");
    }
}
