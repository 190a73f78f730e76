package com.nordavik.lpsense.friendswidget;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.nordavik.lpsense.facebookwidget.FacebookPostStore;
import com.nordavik.lpsense.twitterwidget.TweetStore;
import com.nordavik.lpsense.twitterwidget.TwitterProvider;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;

/**
 * One refresh pass: news feed, wall, then mentions, direct messages and home timeline. Each
 * section fails on its own without stopping the next. Observers are always notified and the
 * service always stopped at the end, even if nothing was fetched.
 */
final class FeedUpdateTask implements Runnable {

	private FriendsUpdateService service;

	FeedUpdateTask(FriendsUpdateService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// Reused by every section and reset before each lookup, so no section inherits another's
		// bound.
		long since = 0;
		ContentResolver resolver = service.getContentResolver();
		Cursor cursor = null;

		Facebook fb = new Facebook("YOUR_FACEBOOK_APP_ID");
		fb.setAccessToken(FriendsWidget.facebookToken);
		// continue only with valid Facebook credentials
		if(!fb.isSessionValid()) {
			Log.d(
				"LauncherPro",
				"Invalid Facebook credentials or API service is not available"
			);
		} else {
			try {
				cursor = resolver.query(
					Uri.parse("content://com.nordavik.lpsense.facebook/status?limit=1"),
					new String[] { "createdTime" },
					"inNews=1",
					null,
					"createdTime DESC"
				);
				// determine the most recent time when we have already fetched a post from the
				// facebook server
				if (cursor != null) {
					try {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							// The stored createdTime is divided by 1000 before it is sent, so
							// 1300000123456 becomes 1300000123.
							since = cursor.getLong(0) / 1000;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						cursor.close();
					}
				}
				// fetch up to 200 posts since the last successfully fetched post
				Bundle params = new Bundle();
				// 0 means nothing stored, the cursor was null or reading failed. The since bound
				// is then omitted and the newest 200 posts are requested.
				if(since > 0)
					params.putString("since", String.valueOf(since));
				params.putString("limit", "200");
				// get the JSON array from server
				JSONArray updates = Util.parseJson(fb.request("me/home", params)).getJSONArray("data");
				int length = updates.length();
				Log.d("LauncherPro", "FacebookUpdateService: " + length + " new posts on news feed");
				// Each post is saved in its own try, so one bad entry does not drop the rest of
				// the batch.
				for(int i = 0; i < length; i++) {
					try {
						// Saved as NEWS_FEED here and as WALL in the wall section, whose lookup
						// filters on inWall instead of inNews.
						FacebookPostStore.save(resolver, updates.getJSONObject(i), FacebookPostStore.NEWS_FEED);
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("LauncherPro", "FacebookUpdateException: " + e.getMessage());
					}
				}
			} catch (FacebookError e) {
				e.printStackTrace();
				Log.d("LauncherPro", "FacebookError: " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("LauncherPro", "FacebookUpdateException: " + e.getMessage());
			}

			// FACEBOOK USER WALL
			// get the most recent post from the facebook server that is already stored
			try {
				// Cleared so the news feed's bound is not reused when no wall post is stored.
				since = 0;
				cursor = resolver.query(
					Uri.parse("content://com.nordavik.lpsense.facebook/status?limit=1"),
					new String[] { "createdTime" },
					"inWall=1",
					null,
					"createdTime DESC"
				);
				// determine the most recent time when we have already fetched a post from the
				// facebook server
				if (cursor != null) {
					try {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							since = cursor.getLong(0) / 1000;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						cursor.close();
					}
				}
				// fetch up to 200 posts since the last successfully fetched post
				Bundle params = new Bundle();
				if(since > 0)
					params.putString("since", String.valueOf(since));
				params.putString("limit", "200");
				// get the JSON array from server
				JSONArray updates = Util.parseJson(fb.request("me/feed", params)).getJSONArray("data");
				int length = updates.length();
				Log.d("LauncherPro", "FacebookUpdateService: " + length + " new posts on wall");
				for(int i = 0; i < length; i++) {
					try {
						FacebookPostStore.save(resolver, updates.getJSONObject(i), FacebookPostStore.WALL);
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("LauncherPro", "FacebookUpdateException: " + e.getMessage());
					}
				}
			} catch (FacebookError e) {
				e.printStackTrace();
				Log.d("LauncherPro", "FacebookError: " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("LauncherPro", "FacebookUpdateException: " + e.getMessage());
			}
		}

		// TWITTER
		// try to initialize the twitter api using the stored token and secret
		if(service.twitterToken != null) {
			// Only a successful verifyCredentials lets the Twitter sections run. Any exception
			// from it skips all three.
			boolean verified = false;
			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(TwitterProvider.CONSUMER_KEY, TwitterProvider.CONSUMER_SECRET);
			twitter.setOAuthAccessToken(service.twitterToken);
			try {
				twitter.verifyCredentials();
				verified = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("LauncherPro", "Invalid Twitter credentials or API service is not available");
			}
			if(verified) {

				// MENTIONS TO ME
				// get the most recent tweet from the twitter server that is already stored
				try {
					// Twitter bounds start at 1, not 0, and the stored tweetId is used unscaled.
					// The row is picked by newest timestamp, not by highest id.
					since = 1;
					cursor = resolver.query(
						Uri.parse("content://com.nordavik.lpsense.twitter/tweets?limit=1"),
						new String[] { "tweetId" },
						"type=2",
						null,
						"timestamp DESC"
					);
					// determine the id of the most recent tweet already fetched
					// from the twitter server
					if (cursor != null) {
						try {
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();
								since = cursor.getLong(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							cursor.close();
						}
					}

					// fetch up to 200 tweets since the last successfully fetched tweet
					List<Status> tweets = twitter.getMentions(new Paging(1, 200, since));
					// sort the mentions before storing them
					Collections.sort(tweets, new StatusComparator(service));
					Log.d("LauncherPro", "TwitterUpdateService: " + tweets.size() + " new mentions");
					for(Status tw : tweets) {
						try {
							// Saved with 2, the same value the type=2 lookup above filters on.
							TweetStore.save(resolver, tw, 2);
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("LauncherPro", "TwitterUpdateException: " + e.getMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("LauncherPro", "TwitterUpdateException: " + e.getMessage());
				}

				// DIRECT MESSAGES
				// get the most recent tweet from the twitter server that is already stored
				try {
					// Reset to 1 so the mentions bound does not leak into this section.
					since = 1;
					cursor = resolver.query(
						Uri.parse("content://com.nordavik.lpsense.twitter/tweets?limit=1"),
						new String[] { "tweetId" },
						"type=3",
						null,
						"timestamp DESC"
					);
					// determine the id of the most recent message already fetched
					// from the twitter server
					if (cursor != null) {
						try {
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();
								// Read from type=3 rows, although this save call passes no type.
								since = cursor.getLong(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							cursor.close();
						}
					}

					// fetch up to 200 messages since the last successfully fetched message
					List<DirectMessage> dm = twitter.getDirectMessages(new Paging(1, 200, since));
					// sort the direct messages before storing them
					Collections.sort(dm, new DirectMessageComparator(service));
					Log.d("LauncherPro", "TwitterUpdateService: " + dm.size() + " new direct messages");
					for(DirectMessage dmessage : dm) {
						try {
							TweetStore.save(resolver, dmessage);
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("LauncherPro", "TwitterUpdateException: " + e.getMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("LauncherPro", "TwitterUpdateException: " + e.getMessage());
				}

				// TWITTER HOME TIMELINE
				// get the most recent tweet from the twitter server that is already stored
				try {
					// Reset again so the home timeline has its own bound.
					since = 1;
					cursor = resolver.query(
						Uri.parse("content://com.nordavik.lpsense.twitter/tweets?limit=1"),
						new String[] { "tweetId" },
						"type=1",
						null,
						"timestamp DESC"
					);
					// determine the id of the most recent tweet already fetched
					// from the twitter server
					if (cursor != null) {
						try {
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();
								since = cursor.getLong(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							cursor.close();
						}
					}
					// fetch up to 200 tweets since the last successfully fetched tweet
					List<Status> tweets = twitter.getHomeTimeline(new Paging(1, 200, since));
					// sort the tweets before storing them
					Collections.sort(tweets, new StatusComparator(service));
					Log.d("LauncherPro", "TwitterUpdateService: " + tweets.size() + " new tweets");
					for(Status tw : tweets) {
						try {
							// Saved with 1, matching the type=1 lookup above.
							TweetStore.save(resolver, tw, 1);
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("LauncherPro", "TwitterUpdateException: " + e.getMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("LauncherPro", "TwitterUpdateException: " + e.getMessage());
				}
			}
		}

		// signal to everybody that the data is now updated
		resolver.notifyChange(FriendsUpdateService.FRIENDS_URI, null);
		Log.d("LauncherPro", "Stopping Friends service");
		// stop the service
		service.stopSelf();
	}
}
