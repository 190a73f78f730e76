package com.nordavik.lpsense.friendswidget;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * Passes the drawable loaded by the async image loader thread to the listener
 */
final class AsyncImageHandler extends Handler {
	
	private ImageCache parent;
	
	private final ImageListener listener;

	private final String url;
	
	/**
	 * Build this on the thread that should get the callback, since the default Handler uses that
	 * thread's looper.
	 */
	AsyncImageHandler(ImageCache parent, ImageListener listener, String url) {
		this.parent = parent;
		this.listener = listener;
		this.url = url;
	}

	@Override
	public final void handleMessage(Message message) {
		// obj may be null when a download failed. The listener still gets the url.
		listener.onImageLoaded((Drawable) message.obj, url);
	}
}
