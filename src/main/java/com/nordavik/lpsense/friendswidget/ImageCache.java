package com.nordavik.lpsense.friendswidget;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nordavik.lpsense.ImageFetcher;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Caches drawables by URL using soft references and loads missing ones in a
 * background thread.
 */
@SuppressWarnings("unchecked")
public final class ImageCache {

	final FriendsWidget widget;

	/**
	 * Maps a url string to a SoftReference of its Drawable.
	 */
	HashMap cache;

	public ImageCache(FriendsWidget widget) {
		this.widget = widget;
		cache = new HashMap();
	}

	/**
	 * Returns a live cached drawable at once. Otherwise it returns null and the result reaches the
	 * listener later. Every miss starts a new thread, even if one for the same url is already
	 * running.
	 */
	public final Drawable loadDrawable(String url, ImageListener listener) {
		Drawable drawable = null;
		// the url we're downloading might be cached
		if(cache.containsKey(url)) {
			// see if the reference is still alive from the cache
			SoftReference softReference = (SoftReference) cache.get(url);
			// The reference may have been cleared under memory pressure, which counts as a miss.
			drawable = (Drawable) softReference.get();
			// return the already downloaded drawable
			if (drawable != null) {
				return drawable;
			}
		}
		AsyncImageHandler messageHandler = new AsyncImageHandler(this, listener, url);
		// start a new download thread
		new ImageDownloadThread(this, url, messageHandler).start();
		return null;
	}

	/**
	 * Loads url on the calling thread, for a caller that is already off the UI thread, and keeps
	 * it under key. Null when it could not be had.
	 */
	final Drawable loadDrawable(String key, String url) {
		Drawable drawable = null;
		try {
			byte[] bytes = ImageFetcher.download(new URL(url));
			if (bytes != null)
				drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		} catch (Exception e) {
		}
		cache.put(key, new SoftReference(drawable));
		return drawable;
	}
}
