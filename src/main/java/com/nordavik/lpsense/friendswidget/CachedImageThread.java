package com.nordavik.lpsense.friendswidget;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * Loads the image for a URL in the background, stores it in the owner's entries
 * and returns it in a Drawable object through the given handler
 */
final class CachedImageThread extends Thread {

	private ImageRequest owner;

    private final String url;

    private final Handler handler;

    CachedImageThread(ImageRequest owner, String url, Handler handler) {
    	this.owner  = owner;
        this.url = url;
        this.handler = handler;
    }
    
    @Override
    public final void run() {
        // Runs on the background thread, so loadDrawable may block here without holding up the
        // caller.
        Drawable drawable = owner.cache.loadDrawable(owner.key, url);
        // A null result is stored too, wrapped in a SoftReference the collector may clear.
        owner.entries.put(url, new SoftReference(drawable));
        // what is 0; the handler reads only obj.
        Message message = handler.obtainMessage(0, drawable);
		handler.sendMessage(message);
    }
}
