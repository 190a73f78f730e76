/*
 * A vertical layout that inflates friends_widget and lists stored tweets and Facebook posts
 * through FriendsAdapter. It keeps itself current by watching FRIENDS_URI while attached:
 * observers are registered in onAttachedToWindow and removed in onDetachedFromWindow, and every
 * attach triggers a reload. reload reads both providers on a new thread with readItems, then posts
 * the merged list back to the view's thread to update the adapter and header. The refresh button
 * starts FriendsUpdateService as a manual run; any other click opens StatusActivity.
 */
package com.nordavik.lpsense.friendswidget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavik.lpsense.R;
import com.nordavik.lpsense.facebookwidget.FacebookProvider;
import com.nordavik.lpsense.twitterwidget.Tweets;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The friends widget: the cached Facebook posts and tweets, newest first. It shows " Loading..."
 * while the data changes, reloads when FriendsUpdateService is done, and has buttons to refresh
 * and to post a status.
 */
public final class FriendsWidget extends LinearLayout implements View.OnClickListener {

	/** The saved Facebook access token FeedUpdateTask signs in with; FriendsUpdateService loads it. */
	static String facebookToken;

	/** How many rows of each service are shown. */
	private static final int LIMIT = 50;

	/**
	 * Indexed by the stored tweet type, which must lie between 0 and 3; types 1 to 3 read Tweet,
	 * Mention and Direct message.
	 */
	private static final String[] TWEET_LABELS = {"", "Tweet", "Mention", "Direct message"};

	/**
	 * Header text, set to Friends or Friends: nothing yet after each reload.
	 */
	TextView loadingView;

	private final FriendsAdapter adapter;

	private final LoadingObserver loadingObserver = new LoadingObserver(this);

	/**
	 * The Handler is created on the thread that builds the widget, so onChange, and with it
	 * reload, starts from there.
	 */
	private final ContentObserver reloadObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			reload();
		}
	};

	public FriendsWidget(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.friends_widget, this, true);
		loadingView = (TextView) findViewById(R.id.loading);
		adapter = new FriendsAdapter(this);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		findViewById(R.id.refresh).setOnClickListener(this);
		findViewById(R.id.post).setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ContentResolver resolver = getContext().getContentResolver();
		// Both observers watch the exact URI only, not its descendants. Registering before the
		// first reload means a change during that load still triggers another.
		resolver.registerContentObserver(FriendsUpdateService.FRIENDS_URI, false, loadingObserver);
		resolver.registerContentObserver(FriendsUpdateService.FRIENDS_URI, false, reloadObserver);
		reload();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing both observers stops reloads for a widget that is no longer on screen and drops
		// the resolver's references to it.
		ContentResolver resolver = getContext().getContentResolver();
		resolver.unregisterContentObserver(loadingObserver);
		resolver.unregisterContentObserver(reloadObserver);
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.refresh)
			getContext().startService(FriendsUpdateService.createIntent(getContext(), true));
		else
			getContext().startActivity(new Intent(getContext(), StatusActivity.class));
	}

	/** Reads the stored posts and tweets off the UI thread, then shows them. */
	private void reload() {
		final ContentResolver resolver = getContext().getContentResolver();
		// The provider queries run off the UI thread; the resolver is fetched beforehand so the
		// thread never touches the view.
		new Thread(() -> {
			final ArrayList<PostItem> items = readItems(resolver);
			// post runs the update on the view's thread, the only thread on which the adapter and
			// its list may change.
			post(() -> {
				adapter.setItems(items);
				loadingView.setText(items.isEmpty() ? "Friends: nothing yet" : "Friends");
			});
		}).start();
	}

	static ArrayList<PostItem> readItems(ContentResolver resolver) {
		ArrayList<PostItem> items = new ArrayList<>();
		// Asks for at most LIMIT tweets through a limit query parameter, newest first. The name
		// column, the display name, becomes the author.
		Cursor cursor = resolver.query(Tweets.CONTENT_URI.buildUpon().appendQueryParameter("limit", "" + LIMIT).build(),
				new String[] {"tweetId", "type", "timestamp", "name", "text", "avatar"}, null, null, "timestamp DESC");
		// The null check guards both the loop and the close, so a provider that returns no cursor
		// adds nothing.
		while (cursor != null && cursor.moveToNext()) {
			PostItem item = new PostItem();
			item.id = cursor.getString(0);
			item.type = cursor.getInt(1);
			item.label = TWEET_LABELS[item.type];
			item.time = cursor.getLong(2);
			item.author = cursor.getString(3);
			item.text = cursor.getString(4);
			item.picture = cursor.getString(5);
			items.add(item);
		}
		if (cursor != null)
			cursor.close();
		// The same limit applies to Facebook posts, so the merged list holds at most 100 rows, 50
		// from each service.
		cursor = resolver.query(FacebookProvider.CONTENT_URI.buildUpon().appendQueryParameter("limit", "" + LIMIT).build(),
				new String[] {"postId", "createdTime", "author", "message", "caption", "link", "likes", "comments"},
				null, null, "createdTime DESC");
		while (cursor != null && cursor.moveToNext()) {
			PostItem item = new PostItem();
			item.id = cursor.getString(0);
			item.type = 0;
			item.label = "Facebook";
			item.time = cursor.getLong(1);
			item.author = cursor.getString(2);
			item.text = cursor.getString(3);
			item.subtitle = cursor.getString(4);
			item.link = cursor.getString(5);
			item.likes = cursor.getInt(6);
			item.comments = cursor.getInt(7);
			// Built here for the adapter's caption line; 3 likes and 1 comment give 3 likes, 1
			// comments.
			item.footer = item.likes + " likes, " + item.comments + " comments";
			items.add(item);
		}
		if (cursor != null)
			cursor.close();
		// Merges the two runs into one list, newest first; Long.compare with b before a reverses
		// the natural order.
		Collections.sort(items, (a, b) -> Long.compare(b.time, a.time));
		return items;
	}
}
