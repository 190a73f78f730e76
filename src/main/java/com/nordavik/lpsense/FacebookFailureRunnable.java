/*
 * When run, shows a fixed long toast saying Facebook authentication failed, using its
 * FacebookLoginListener's context.
 */
package com.nordavik.lpsense;

import android.widget.Toast;

final class FacebookFailureRunnable implements Runnable {
    private FacebookLoginListener owner;

    FacebookFailureRunnable(FacebookLoginListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.context, "Facebook authentication failed.", Toast.LENGTH_LONG).show();
    }
}
