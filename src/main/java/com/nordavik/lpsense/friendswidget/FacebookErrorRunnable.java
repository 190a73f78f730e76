/*
 * Shows a long toast, prefixed with Facebook:, over the activity reached through the task's owner.
 */
package com.nordavik.lpsense.friendswidget;

import android.widget.Toast;

/**
 * Tells the user why posting to Facebook failed.
 */
final class FacebookErrorRunnable implements Runnable {

	private final StatusUpdateTask task;

	private final Exception error;

	FacebookErrorRunnable(StatusUpdateTask task, Exception error) {
		this.task = task;
		this.error = error;
	}

	@Override
	public final void run() {
		// A null exception message shows as Facebook: null, through string concatenation.
		Toast.makeText(task.owner.activity, "Facebook: " + error.getMessage(), Toast.LENGTH_LONG).show();
	}
}
