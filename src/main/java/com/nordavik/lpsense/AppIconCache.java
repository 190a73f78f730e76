/*
 * Caches app icons per activity, keyed by package and activity name. A miss starts a thread that
 * draws the icon into an ARGB bitmap and posts it back to the UI thread. There it enters the map
 * and the callback is told; until then callers get the placeholder.
 */
package com.nordavik.lpsense;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * App icons by activity. A missing one is loaded off the UI thread, drawn into a bitmap; the
 * row shows a placeholder until the callback says it is there. Used on the UI thread only.
 */
final class AppIconCache {
    private final AppList list;
    private final HashMap<String, Drawable> icons = new HashMap<>();
    private final Drawable placeholder;

    AppIconCache(AppList list) {
        this.list = list;
        placeholder = list.getResources().getDrawable(R.drawable.icon);
    }

    final Drawable getIcon(final ResolveInfo info, final LoadCallback callback) {
        final String key = info.activityInfo.packageName + "/" + info.activityInfo.name;
        // A null value marks a load already under way, so a second request during it returns the
        // placeholder without starting another thread.
        if (icons.containsKey(key)) {
            Drawable icon = icons.get(key);
            return icon != null ? icon : placeholder;
        }
        icons.put(key, null);
        callback.onLoadStart();
        new Thread(() -> {
            Drawable icon = info.loadIcon(list.packageManager);
            // A drawable with no intrinsic size reports -1, and createBitmap rejects sizes below
            // 1, so each side is at least 1 pixel.
            int width = Math.max(icon.getIntrinsicWidth(), 1);
            int height = Math.max(icon.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, width, height);
            icon.draw(new Canvas(bitmap));
            final BitmapDrawableWrapper loaded = new BitmapDrawableWrapper(bitmap);
            list.runOnUiThread(() -> {
                // Stored on the UI thread, the thread getIcon runs on, so the map is never touched
                // by two threads at once.
                icons.put(key, loaded);
                callback.onLoadComplete(loaded);
            });
        }).start();
        return placeholder;
    }
}
