/*
 * Compares tweets by getCreatedAt, earlier first; both dates must be non-null, since
 * Date.compareTo dereferences its argument.
 */
package com.nordavik.lpsense.friendswidget;

import java.util.Comparator;

import twitter4j.Status;

/**
 * Orders tweets oldest first.
 */
final class StatusComparator implements Comparator<Status> {
	private FriendsUpdateService service;

	StatusComparator(FriendsUpdateService service) {
		this.service = service;
	}

	@Override
	public final int compare(Status a, Status b) {
		return a.getCreatedAt().compareTo(b.getCreatedAt());
	}
}
