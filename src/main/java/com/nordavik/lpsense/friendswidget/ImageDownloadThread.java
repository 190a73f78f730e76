package com.nordavik.lpsense.friendswidget;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * Downloads an image from a URL through the cache and returns it in a Drawable object
 * through the given handler
 */
final class ImageDownloadThread extends Thread {

    private ImageCache cache;

    private final String url;

    private final Handler handler;

    ImageDownloadThread(ImageCache cache, String url, Handler handler) {
        this.cache = cache;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Stays null when the fetch returns null or anything throws. That null is still cached and
        // sent. The SoftReference may wrap null, and the collector may clear it later, so readers
        // must expect no drawable.
        Drawable d = cache.loadDrawable(url, url);

        // Only obj is meaningful; what is 0.
        Message message = handler.obtainMessage(0, d);
        handler.sendMessage(message);
    }
}
