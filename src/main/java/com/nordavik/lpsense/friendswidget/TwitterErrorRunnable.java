/*
 * Shows a long toast, prefixed with Twitter:, over the activity reached through the task's owner.
 */
package com.nordavik.lpsense.friendswidget;

import android.widget.Toast;

/**
 * Tells the user why posting to Twitter failed.
 */
final class TwitterErrorRunnable implements Runnable {

	private final StatusUpdateTask task;

	private final Exception error;

	TwitterErrorRunnable(StatusUpdateTask task, Exception error) {
		this.task = task;
		this.error = error;
	}

	@Override
	public final void run() {
		// A null exception message shows as Twitter: null, through string concatenation.
		Toast.makeText(task.owner.activity, "Twitter: " + error.getMessage(), Toast.LENGTH_LONG).show();
	}
}
