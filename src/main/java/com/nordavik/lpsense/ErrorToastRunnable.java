/*
 * When run, shows the stored exception's message as a long toast, using the context of the
 * TwitterAuthRunnable that created it.
 */
package com.nordavik.lpsense;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
    private final Exception error;
    private TwitterAuthRunnable host;

    ErrorToastRunnable(TwitterAuthRunnable host, Exception error) {
        this.host = host;
        this.error = error;
    }

    @Override
    public final void run() {
        Toast.makeText(host.context, error.getMessage(), Toast.LENGTH_LONG).show();
    }
}
