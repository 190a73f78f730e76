/*
 * Hands a drawable posted by a background image thread to the listener, together with the url it
 * was created for, on the thread whose looper this handler uses.
 */
package com.nordavik.lpsense.friendswidget;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * Passes the drawable loaded by the image thread to the listener
 */
final class CachedImageHandler extends Handler {
	
	private ImageRequest owner;
	
	private final ImageListener listener;

	private final String url;
	
	CachedImageHandler(ImageRequest owner, ImageListener listener, String url) {
		this.owner = owner;
		this.listener = listener;
		this.url = url;
	}

	@Override
	public final void handleMessage(Message message) {
		// message.obj can be null when the image could not be loaded, and the listener receives
		// that null unchanged.
		listener.onImageLoaded((Drawable) message.obj, url);
	}
}
