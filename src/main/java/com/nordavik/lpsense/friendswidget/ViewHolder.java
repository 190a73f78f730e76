package com.nordavik.lpsense.friendswidget;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder storing references to the views of a list item
 */
final class ViewHolder {
	
	private FriendsAdapter owner;
	
	// View lookup cache
	TextView statusView;
	/**
	 * Package-private so the adapter fills and reads these views directly.
	 */
	ImageView typeIconView;
	ImageView photoView;
	TextView dateView;
	TextView titleView;
	TextView captionView;
	TextView bodyView;
	ImageView thumbView;
	
    ViewHolder(FriendsAdapter owner) {
    	this.owner = owner;
    }
}
