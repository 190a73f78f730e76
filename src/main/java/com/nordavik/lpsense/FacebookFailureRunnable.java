package com.nordavik.lpsense;

import android.widget.Toast;

final class FacebookFailureRunnable implements Runnable {
    private FacebookAuthHandler owner;

    FacebookFailureRunnable(FacebookAuthHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.context, "Facebook authentication failed.", Toast.LENGTH_LONG).show();
    }
}
