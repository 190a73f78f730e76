package com.nordavik.lpsense.friendswidget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.nordavik.lpsense.ImageFetcher;

import java.lang.ref.SoftReference;
import java.net.URL;

/**
 * Downloads an image from a URL, caches it and returns it in a Drawable object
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
        // sent.
        BitmapDrawable d = null;
        try {
            byte[] bytes = ImageFetcher.download(new URL(url));
            if (bytes != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                d = new BitmapDrawable(bitmap);
            }
        }
        catch (Exception e) {
        }

        // The SoftReference may wrap null, and the collector may clear it later, so readers must
        // expect no drawable.
        cache.cache.put(url, new SoftReference<>(d));

        // Only obj is meaningful; what is 0.
        Message message = handler.obtainMessage(0, d);
        handler.sendMessage(message);
    }
}
