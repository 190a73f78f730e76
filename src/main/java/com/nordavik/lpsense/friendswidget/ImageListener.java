/*
 * A one-method callback; FriendsAdapter implements it to redraw its rows once a picture is
 * available.
 */
package com.nordavik.lpsense.friendswidget;

import android.graphics.drawable.Drawable;

/**
 * Told when ImageCache has loaded the image of url; drawable is null when it could not be had.
 */
public interface ImageListener {
    void onImageLoaded(Drawable drawable, String url);
}
