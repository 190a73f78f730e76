/*
 * Shows the status layout and sets the Twitter and Facebook checkboxes from the saved tokens. It
 * gives the post button a StatusDialog listener that holds both boxes. It also builds dialog id 1,
 * a progress dialog that cannot be cancelled.
 */
package com.nordavik.lpsense.friendswidget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nordavik.lpsense.R;

/**
 * The status screen: a text posted to Twitter and/or Facebook, each offered when signed in.
 */
public final class StatusActivity extends Activity {

	EditText statusInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status);
		statusInput = (EditText) findViewById(R.id.status_input);
		CheckBox twitter = (CheckBox) findViewById(R.id.post_twitter);
		CheckBox facebook = (CheckBox) findViewById(R.id.post_facebook);
		twitter.setChecked(FriendsUpdateService.loadTwitterToken(this) != null);
		// A service without a saved token is unchecked and disabled, so it cannot be chosen; with
		// a token it starts checked and may be unticked.
		twitter.setEnabled(twitter.isChecked());
		facebook.setChecked(FriendsUpdateService.loadFacebookToken(this) != null);
		facebook.setEnabled(facebook.isChecked());
		findViewById(R.id.post).setOnClickListener(new StatusDialog(this, twitter, facebook));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 1)
			return super.onCreateDialog(id);
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Updating your status...");
		dialog.setCancelable(false);
		return dialog;
	}
}
