/*
 * Robolectric tests of the friends widget end to end: Twitter and Facebook sign-in from the
 * preferences screen, the update service filling the tweets and Facebook providers, the widget
 * list and its image cache, status posting, and clearing of cached data. Each test gets a fresh
 * TwitterStubServer and a content observer on FriendsUpdateService.FRIENDS_URI that counts
 * notifications in changes, so a test can assert how often the widget was told to reload. Twitter
 * content is created on the stub server through twitter4j, and Facebook posts through the stub
 * Facebook client. refresh() runs the update service to completion before any rows are counted.
 */
package com.nordavik.lpsense.friendswidget;

import static com.nordavik.lpsense.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.drawable.*;
import android.net.*;
import android.os.*;
import android.widget.*;

import com.facebook.android.Facebook;
import com.nordavik.lpsense.LauncherPreferencesActivity;
import com.nordavik.lpsense.R;
import com.nordavik.lpsense.facebookwidget.FacebookProvider;
import com.nordavik.lpsense.stubs.TwitterStubServer;
import com.nordavik.lpsense.twitterwidget.TwitterProvider;
import com.nordavik.lpsense.twitterwidget.Tweets;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private TwitterStubServer server;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * A one-element array, so the anonymous observer can increment it. JUnit makes a new instance
     * for each test, so every test starts from 0.
     */
    private final int[] changes = {0};

    @Before
    public void setUp() throws Exception {
        // Port 47113 is also the default of the stub's main. The consumer pair must be the app's
        // own, because the stub answers 401 to any other consumer key.
        server = new TwitterStubServer(47113, TwitterProvider.CONSUMER_KEY, TwitterProvider.CONSUMER_SECRET);
        licensed(true);
        // With notifyForDescendants false, only notifications on FRIENDS_URI itself are counted.
        // The null handler makes onChange run as the change is dispatched rather than being
        // posted.
        resolver.registerContentObserver(FriendsUpdateService.FRIENDS_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A twitter4j client acting as another stub account, built from the {token, secret} pair that
     * createAccount returns. Tests use it to post content the app should then fetch.
     */
    private static Twitter twitter(String[] token) {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(TwitterProvider.CONSUMER_KEY, TwitterProvider.CONSUMER_SECRET);
        twitter.setOAuthAccessToken(new AccessToken(token[0], token[1]));
        return twitter;
    }

    /**
     * Puts tokens straight into the preferences under the keys the sign-in test checks, skipping
     * the sign-in flow. commit writes synchronously, so the next refresh sees them.
     */
    private static void signIn(String[] twitterToken, String facebookToken) {
        prefs().edit().putString("twitter_accessToken", twitterToken[0]).putString("twitter_accessTokenSecret", twitterToken[1])
                .putString("facebook_accessToken", facebookToken).commit();
    }

    /**
     * where is a raw selection with no arguments, so string values must be quoted inside it.
     */
    private int rows(Uri uri, String where) {
        Cursor cursor = resolver.query(uri, null, where, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private void refresh() throws Exception {
        // Starts the service with the intent from createIntent(context, true), running onCreate
        // and then onStartCommand with start id 1. It then waits until the service stops itself,
        // so later assertions see the whole update.
        ServiceController<FriendsUpdateService> service = Robolectric.buildService(FriendsUpdateService.class,
                FriendsUpdateService.createIntent(RuntimeEnvironment.getApplication(), true)).create().startCommand(0, 1);
        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * Posts as the token's user through a separate stub client. The stub keeps posts in one static
     * list, so the app's own Facebook instance reads this post later.
     */
    private static void wallPost(String token, String message) throws Exception {
        Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        facebook.setAccessToken(token);
        Bundle params = new Bundle();
        params.putString("message", message);
        facebook.request("me/feed", params, "POST");
    }

    @Test
    public void twitterSignInStoresTheAccessTokenAndRefreshes() throws Exception {
        ActivityController<LauncherPreferencesActivity> settings = Robolectric.buildActivity(LauncherPreferencesActivity.class).setup();
        click(settings.get(), "key_twitter_login");
        ShadowActivity shadow = shadowOf(settings.get());
        // Starting sign-in opens an activity whose data is the authorize URL on the stub; by then
        // the app has already fetched a request token.
        await(() -> shadow.peekNextStartedActivity() != null);
        HttpURLConnection page = (HttpURLConnection) new URL(shadow.getNextStartedActivity().getDataString()).openConnection();
        // The stub answers authorize with a 302 whose Location is the app's callback carrying
        // oauth_token and oauth_verifier. The redirect must therefore not be followed.
        page.setInstanceFollowRedirects(false);
        String back = page.getHeaderField("Location");
        // A cached tweet is inserted before sign-in completes. The zero-row check below shows that
        // completing sign-in empties the tweets table.
        resolver.insert(Tweets.CONTENT_URI, tweet(1, "cached", 1));
        // Hands the callback to the open settings activity as a VIEW intent, the way a browser
        // returning to the app would.
        settings.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        // Completing sign-in starts the update service. Waiting for that ensures the token
        // exchange has finished before the toast and preferences are checked.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        idle();
        assertEquals("Twitter authentication was completed successfully.", ShadowToast.getTextOfLatestToast());
        assertNotNull(prefs().getString("twitter_accessToken", null));
        assertEquals(0, rows(Tweets.CONTENT_URI, null));
        assertEquals(FriendsUpdateService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // The stub removed this request token on the first exchange, so it answers 401 before
        // looking at the verifier. The test only waits for the toast to change from the success
        // text.
        settings.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back.replaceAll("oauth_verifier=\\w+", "oauth_verifier=wrong"))));
        await(() -> !"Twitter authentication was completed successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // With the server down no request token can be obtained, so some toast other than the
        // starting one must follow.
        server.stop();
        click(settings.get(), "key_twitter_login");
        await(() -> !"Starting Twitter authentication...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void facebookSignInSavesTheTokenOrSaysItFailed() {
        LauncherPreferencesActivity settings = Robolectric.buildActivity(LauncherPreferencesActivity.class).setup().get();
        // Two rounds on one activity: first a result carrying access_token, then one carrying an
        // error extra.
        for (Intent result : new Intent[] {new Intent().putExtra("access_token", "fb-token"), new Intent().putExtra("error", "denied")}) {
            click(settings, "key_facebook_login");
            ShadowActivity.IntentForResult login = shadowOf(settings).getNextStartedActivityForResult();
            // 21 is the request code that the stub Facebook.authorize starts the login activity
            // with.
            assertEquals(21, login.requestCode);
            shadowOf(settings).receiveResult(login.intent, Activity.RESULT_OK, result);
            idle();
        }
        // The token from the successful round survives the failed round, whose error extra ends in
        // the failure toast.
        assertEquals("fb-token", prefs().getString("facebook_accessToken", null));
        assertEquals("Facebook authentication failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshStoresEveryFeedThenAsksOnlyForNewerOnes() throws Exception {
        String[] me = server.createAccount("me");
        Twitter bob = twitter(server.createAccount("bob"));
        signIn(me, "fb-token");
        // The stub has no follows, so bob's status lands in me's home timeline and also matches
        // the @me mention. The direct message goes to me.
        bob.updateStatus("hello @me");
        bob.sendDirectMessage("me", "psst");
        twitter(me).updateStatus("first");
        wallPost("fb-token", "wall post");
        refresh();
        // Type 1 counts two home statuses, 'hello @me' and 'first'. The mention and the direct
        // message give one row each under types 2 and 3.
        assertEquals(2, rows(Tweets.CONTENT_URI, "type=1"));
        assertEquals(1, rows(Tweets.CONTENT_URI, "type=2"));
        assertEquals(1, rows(Tweets.CONTENT_URI, "type=3"));
        // The stub serves the same post for me/home and me/feed, and it is stored as a single row
        // with both flags set.
        assertEquals(1, rows(FacebookProvider.CONTENT_URI, "message='wall post' AND inNews=1 AND inWall=1"));
        // One refresh notifies FRIENDS_URI exactly once.
        assertEquals(1, changes[0]);

        // Second round: drop one home tweet locally and empty the Facebook table, so only the ids
        // and times still stored steer the next request.
        resolver.delete(Tweets.CONTENT_URI, "type=1 AND text=?", new String[] {"hello @me"});
        resolver.delete(FacebookProvider.CONTENT_URI, null, null);
        wallPost("fb-token", "too old");
        // A local post stamped now, in milliseconds. The stub returns only posts whose created
        // second is greater than since, so the single row left afterwards shows that 'too old' and
        // 'wall post' were not fetched.
        resolver.insert(FacebookProvider.CONTENT_URI, post("newest", System.currentTimeMillis()));
        twitter(me).updateStatus("second");
        refresh();
        // 'second' is newer than the newest stored tweet, so it is fetched. The deleted 'hello
        // @me' is older and stays gone, so type 1 is again two rows: 'first' and 'second'.
        assertEquals(2, rows(Tweets.CONTENT_URI, "type=1"));
        assertEquals(0, rows(Tweets.CONTENT_URI, "text='hello @me' AND type=1"));
        assertEquals(1, rows(FacebookProvider.CONTENT_URI, null));
    }

    @Test
    public void failingOrMissingServicesAreSkippedAndTheWidgetIsStillTold() throws Exception {
        // With no tokens stored, refresh skips both services but still notifies once.
        prefs().edit().clear().commit();
        refresh();
        assertEquals(1, changes[0]);
        // The stub never issued '1-bad', so every Twitter call gets 401, while Facebook still
        // works with fb-token.
        signIn(new String[] {"1-bad", "bad"}, "fb-token");
        wallPost("fb-token", "still stored");
        refresh();
        assertEquals(0, rows(Tweets.CONTENT_URI, null));
        assertEquals(1, rows(FacebookProvider.CONTENT_URI, "message='still stored'"));
        // Two refreshes give two notifications, even though the Twitter part failed.
        assertEquals(2, changes[0]);
    }

    /**
     * A tweets-table row of type 1. The avatar is a file URI of the project icon, so images load
     * without the network.
     */
    private static ContentValues tweet(long id, String text, long time) {
        ContentValues values = new ContentValues();
        values.put("tweetId", id);
        values.put("type", 1);
        values.put("timestamp", time);
        values.put("name", "Bob " + text);
        values.put("text", text);
        values.put("avatar", new File("res/drawable/icon.png").toURI().toString());
        return values;
    }

    /**
     * The message doubles as postId, and both inWall and inNews are set.
     */
    private static ContentValues post(String message, long time) {
        ContentValues values = new ContentValues();
        values.put("postId", message);
        values.put("createdTime", time);
        values.put("inWall", 1);
        values.put("inNews", 1);
        values.put("author", "Cy");
        values.put("message", message);
        return values;
    }

    @Test
    public void widgetShowsLoadingThenPostsNewestFirstWithAvatars() throws Exception {
        // Times 1000, 3000 and 2000 give the newest-first order newer (tweet), middle (post),
        // older (tweet). Rows from both tables must therefore be merged by time.
        resolver.insert(Tweets.CONTENT_URI, tweet(1, "older", 1000));
        resolver.insert(Tweets.CONTENT_URI, tweet(2, "newer", 3000));
        resolver.insert(FacebookProvider.CONTENT_URI, post("middle", 2000));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FriendsWidget widget = new FriendsWidget(host);
        host.setContentView(widget);
        ListView list = (ListView) widget.findViewById(R.id.list);
        // The adapter loads asynchronously, so wait until all three rows are in.
        await(() -> list.getAdapter().getCount() == 3);
        // A notification on FRIENDS_URI makes the widget show its loading text at once, then its
        // title again after reloading.
        resolver.notifyChange(FriendsUpdateService.FRIENDS_URI, null);
        idle();
        assertEquals(" Loading...", widget.loadingView.getText().toString());
        await(() -> widget.loadingView.getText().toString().equals("Friends"));
        String[] order = {"newer", "middle", "older"};
        for (int i = 0; i < 3; i++)
            assertEquals(order[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.body)).getText().toString());
        // Avatars load after the rows, so wait until the first row's photo is set.
        await(() -> ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.photo)).getDrawable() != null);

        // A fresh cache: the first call returns null and delivers the drawable to the callback
        // later. The second call returns that same drawable at once, and any callback then would
        // fail the test.
        ImageCache cache = new ImageCache(widget);
        Drawable[] loaded = {null};
        String url = new File("res/drawable/icon.png").toURI().toString();
        assertNull(cache.loadDrawable(url, (drawable, from) -> loaded[0] = drawable));
        await(() -> loaded[0] != null);
        assertSame(loaded[0], cache.loadDrawable(url, (drawable, from) -> fail("loaded again")));
    }

    @Test
    public void statusIsPostedOrTheErrorShowsAndTheTextStays() throws Exception {
        String[] me = server.createAccount("me");
        signIn(me, "fb-token");
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
        status.statusInput.setText("Hello world");
        // With a valid stub token the activity finishes, the text becomes the newest status in
        // me's home timeline on the stub, and a service is started.
        status.findViewById(R.id.post).performClick();
        await(status::isFinishing);
        assertEquals("Your status was successfully updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello world", ((twitter4j.Status) twitter(me).getHomeTimeline().get(0)).getText());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // With a token the stub rejects, the activity stays open and the typed text remains in the
        // input.
        signIn(new String[] {"1-bad", "bad"}, "fb-token");
        StatusActivity failing = Robolectric.buildActivity(StatusActivity.class).setup().get();
        failing.statusInput.setText("Again");
        failing.findViewById(R.id.post).performClick();
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Errors were encountered"));
        assertFalse(failing.isFinishing());
        assertEquals("Again", failing.statusInput.getText().toString());
    }

    @Test
    public void clearingCachedDataAsksFirst() {
        resolver.insert(Tweets.CONTENT_URI, tweet(1, "kept", 1));
        resolver.insert(FacebookProvider.CONTENT_URI, post("gone", 1));
        LauncherPreferencesActivity settings = Robolectric.buildActivity(LauncherPreferencesActivity.class).setup().get();
        // Declining the confirmation leaves the tweet in place.
        click(settings, "key_twitter_clear");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, rows(Tweets.CONTENT_URI, null));
        click(settings, "key_twitter_clear");
        answer(DialogInterface.BUTTON_POSITIVE);
        click(settings, "key_facebook_clear");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows(Tweets.CONTENT_URI, null) + rows(FacebookProvider.CONTENT_URI, null));
        // Two notifications, matching the two accepted clears.
        assertEquals(2, changes[0]);
    }
}
