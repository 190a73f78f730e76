/*
 * Compares two twitter4j direct messages by creation date, earlier first.
 */
package com.nordavik.lpsense.friendswidget;

import java.util.Comparator;

import twitter4j.DirectMessage;

/**
 * Orders direct messages oldest first.
 */
final class DirectMessageComparator implements Comparator<DirectMessage> {
	private FriendsUpdateService service;

	DirectMessageComparator(FriendsUpdateService service) {
		this.service = service;
	}

	@Override
	public final int compare(DirectMessage a, DirectMessage b) {
		// Both dates must be non-null, since Date.compareTo dereferences its argument.
		return a.getCreatedAt().compareTo(b.getCreatedAt());
	}
}
