package com.nordavik.lpsense.friendswidget;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Shows a loading message on the widget when the observed content changes
 */
final class LoadingObserver extends ContentObserver {

	private FriendsWidget widget;

	public LoadingObserver(FriendsWidget widget) {
		// The no-argument Handler binds onChange delivery to the looper of the thread that builds
		// this observer.
		super(new Handler());
		this.widget = widget;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// With no loading view yet, the change is ignored.
		if(widget.loadingView != null) {
			widget.loadingView.setText(" Loading...");
		}
	}
}
