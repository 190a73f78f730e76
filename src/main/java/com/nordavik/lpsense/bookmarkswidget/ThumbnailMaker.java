/*
 * Queries the browser bookmarks once, queues those needing a thumbnail, then renders them one at a
 * time in a single WebView sized 320 by 240. Each finished page load calls saveThumbnail, which
 * takes the head of the queue, draws the view at half scale into a 160 by 120 bitmap, writes it as
 * a PNG and starts the next load. An empty queue ends the activity. The head of the queue is
 * always the page being loaded, so loadNext and saveThumbnail must alternate.
 */
package com.nordavik.lpsense.bookmarkswidget;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Makes the bookmarks widget's thumbnails: renders each bookmarked page and keeps a small PNG of
 * it in the app's files. With the "update" extra false only missing thumbnails are made, with
 * true all are made again. Finishes when done.
 */
public final class ThumbnailMaker extends Activity {
    /**
     * The size the WebView is laid out at; each thumbnail is half of each dimension, 160 by 120.
     */
    static final int PAGE_WIDTH = 320;
    static final int PAGE_HEIGHT = 240;

    /** Bookmarks still to render: {id, title, url}. */
    private final ArrayList<String[]> pending = new ArrayList<>();
    private WebView webView;

    /**
     * One file per bookmark id in the app's private files directory, so the id alone decides
     * whether a thumbnail exists.
     */
    private static File thumbnailFile(Activity activity, String id) {
        return activity.getFileStreamPath("bookmark_thumb_" + id + ".png");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean update = getIntent().getBooleanExtra("update", false);
        Cursor cursor = getContentResolver().query(Browser.BOOKMARKS_URI, new String[] {"_id", "title", "url"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // With update false, a bookmark whose file already exists is skipped, so a run
                // with nothing missing finishes at once.
                if (update || !thumbnailFile(this, cursor.getString(0)).exists())
                    pending.add(new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
            cursor.close();
        }
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                saveThumbnail();
            }
        });
        setContentView(webView);
        // Measuring and laying out by hand gives the WebView a fixed 320 by 240 size to render
        // into, independent of the window.
        webView.measure(MeasureSpec.makeMeasureSpec(PAGE_WIDTH, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(PAGE_HEIGHT, MeasureSpec.EXACTLY));
        webView.layout(0, 0, PAGE_WIDTH, PAGE_HEIGHT);
        loadNext();
    }

    private void loadNext() {
        // Also reached straight from onCreate, so an empty queue finishes before any page loads.
        if (pending.isEmpty()) {
            finish();
            return;
        }
        setTitle("Thumbnail of " + pending.get(0)[1]);
        webView.loadUrl(pending.get(0)[2]);
    }

    private void saveThumbnail() {
        String[] bookmark = pending.remove(0);
        // The bitmap is half the page's size; the 0.5 scale below makes the 320 by 240 page fit it
        // exactly.
        Bitmap thumb = Bitmap.createBitmap(PAGE_WIDTH / 2, PAGE_HEIGHT / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        canvas.scale(0.5f, 0.5f);
        webView.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(thumbnailFile(this, bookmark[0]))) {
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.w("LauncherPro", "Cannot save the thumbnail of " + bookmark[2] + ": " + e.getMessage());
        }
        // Frees the bitmap's pixels right away, since one bitmap is made per bookmark.
        thumb.recycle();
        loadNext();
    }
}
