/*
 * A mutable holder with no logic; callers set and read all three fields directly.
 */
package com.nordavik.lpsense.friendswidget;

import java.util.HashMap;

/**
 * An image wanted under a key: the cache that loads it and the map that keeps it by URL.
 */
final class ImageRequest {
	ImageCache cache;
	String key;
	HashMap entries;
}
