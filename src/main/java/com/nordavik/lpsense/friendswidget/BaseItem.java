package com.nordavik.lpsense.friendswidget;

/**
 * What the friends widget lists: a Facebook post or a tweet.
 */
public abstract class BaseItem {
}
