package com.nordavik.lpsense.friendswidget;

/**
 * Represents details about a Facebook status or Twitter tweet
 */
public final class FeedItem extends BaseItem {

	String id;
	
	String message;
	
	int type;
	
	boolean read;
	
	long since;
	
	long createdTime;
	
	long updatedTime;
	
	private FriendsWidget widget;
	
	/**
	 * Fields are package-private and filled by package code after construction.
	 */
	public FeedItem(FriendsWidget widget) {
		this.widget = widget;
	}
}
