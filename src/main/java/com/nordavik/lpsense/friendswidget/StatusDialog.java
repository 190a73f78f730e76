/*
 * A click listener that starts a StatusUpdateTask with each checkbox's state and the tokens read
 * from preferences.
 */
package com.nordavik.lpsense.friendswidget;

import android.view.View;
import android.widget.CheckBox;

/**
 * The status screen's post button: posts the text with the saved tokens.
 */
final class StatusDialog implements View.OnClickListener {

	final StatusActivity activity;

	private final CheckBox twitter;

	private final CheckBox facebook;

	StatusDialog(StatusActivity activity, CheckBox twitter, CheckBox facebook) {
		this.activity = activity;
		this.twitter = twitter;
		this.facebook = facebook;
	}

	@Override
	public void onClick(View view) {
		// Tokens are loaded again on every click, so a sign-out after the screen opened passes
		// null for that service.
		new StatusUpdateTask(this, twitter.isChecked(), FriendsUpdateService.loadTwitterToken(activity),
				facebook.isChecked(), FriendsUpdateService.loadFacebookToken(activity)).execute();
	}
}
