/*
 * Wraps a bitmap as a Drawable that draws it at its own pixel size from the canvas origin. Its
 * intrinsic and minimum sizes both equal the bitmap's width and height. Opacity is always reported
 * as translucent, so the result is blended with what lies below it. getBitmap returns the wrapped
 * bitmap.
 */
package com.nordavik.lpsense;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

final class BitmapDrawableWrapper extends Drawable {
    private Bitmap bitmap;

    BitmapDrawableWrapper(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Drawing at 0,0 with no paint means the bounds set on this drawable neither move nor
        // scale the image.
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
    }

    @Override
    public final int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public final int getMinimumHeight() {
        return bitmap.getHeight();
    }

    @Override
    public final int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {

    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {

    }
}
