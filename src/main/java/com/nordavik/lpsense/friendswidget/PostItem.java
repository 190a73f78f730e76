package com.nordavik.lpsense.friendswidget;

/**
 * Represents details about a Facebook status or Twitter tweet
 */
public final class PostItem extends BaseItem {

	/**
	 * Plain data holder. Package code sets the fields directly, with no checks here.
	 */
	String id;
	
	int type;
	
	String label;
	
	String subtitle;
	
	String author;
	
	String text;
	
	long time;
	
	String picture;
	
	String footer;
	
	String link;
	
	int likes;
	
	int comments;
}
