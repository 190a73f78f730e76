/*
 * Holds only the content URI that TweetStore and FriendsWidget use for tweet rows.
 */
package com.nordavik.lpsense.twitterwidget;

import android.net.Uri;

public final class Tweets {
    public static final Uri CONTENT_URI = Uri.parse("content://com.nordavik.lpsense.twitter/tweets");

    private Tweets() {
    }
}
