/*
 * Stand-in for the Facebook SDK's client (sign-in and Graph API), whose servers can't be reached
 * here. Sign-in is not rebuilt: it starts the Facebook app's authorize activity for request code 21
 * and reads the token from the result. The Graph API is kept in memory for this process: GET
 * me/home and me/feed (honouring "since" in seconds and "limit"), POST me/feed with "message".
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Facebook {

    public static final String AUTHORIZE_ACTION = "com.facebook.katana.AUTHORIZE";

    /** Posts of the signed-in user's wall, newest last; the news feed holds the same posts. */
    private static final List<JSONObject> POSTS = new ArrayList<>();
    /** The Graph API's time format, as in "2010-12-16T07:02:36+0000". */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    private final String appId;
    private String token;
    private DialogListener listener;

    /** Told how sign-in ended. */
    public interface DialogListener {

        void onComplete(Bundle values);

        void onFacebookError(FacebookError error);
    }

    public Facebook(String appId) {
        this.appId = appId;
    }

    /** Sets the access token. */
    public void setAccessToken(String accessToken) {
        token = accessToken;
    }

    /** Whether the session holds a token. */
    public boolean isSessionValid() {
        return token != null && token.length() > 0;
    }

    /** Signs out. */
    public String logout(Context context) {
        // Only the token is cleared and "true" is returned as a fixed value. The SDK's logout also
        // clears cookies and asks Facebook to expire the session, returning Facebook's answer.
        token = null;
        return "true";
    }

    /** Starts sign-in; the result comes back through authorizeCallback. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        this.listener = listener;
        Intent intent = new Intent(AUTHORIZE_ACTION).putExtra("client_id", appId)
                .putExtra("scope", String.join(",", permissions));
        activity.startActivityForResult(intent, 21);
    }

    /** The sign-in result: an access_token extra completes it, an error extra fails it. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (listener == null || requestCode != 21)
            return;
        String error = data == null || resultCode != Activity.RESULT_OK ? "cancelled" : data.getStringExtra("error");
        if (error != null || data.getStringExtra("access_token") == null) {
            listener.onFacebookError(new FacebookError(error == null ? "no access token" : error));
        } else {
            setAccessToken(data.getStringExtra("access_token"));
            listener.onComplete(data.getExtras());
        }
    }

    public String request(String path, Bundle params) throws JSONException, ParseException {
        return request(path, params, "GET");
    }

    /**
     * The SDK sends this request to the Graph API over HTTP. This stub answers only me/home and
     * me/feed, from one in-process list shared by every instance and token, so any valid token
     * sees the same posts.
     */
    public String request(String path, Bundle params, String method) throws JSONException, ParseException {
        if (!isSessionValid())
            return error("An active access token must be used");
        if (!path.equals("me/home") && !path.equals("me/feed"))
            return error("Unknown path " + path);
        synchronized (POSTS) {
            if (method.equals("POST")) {
                JSONObject post = new JSONObject();
                post.put("id", "me_" + (POSTS.size() + 1));
                post.put("from", new JSONObject().put("id", "me").put("name", "Me"));
                post.put("message", params.getString("message"));
                post.put("created_time", TIME_FORMAT.format(new Date()));
                POSTS.add(post);
                return new JSONObject().put("id", post.getString("id")).toString();
            }
            long since = Long.parseLong(params.getString("since", "0"));
            int limit = Integer.parseInt(params.getString("limit", "25"));
            JSONArray data = new JSONArray();
            for (int i = POSTS.size() - 1; i >= 0 && data.length() < limit; i--) {
                if (TIME_FORMAT.parse(POSTS.get(i).getString("created_time")).getTime() / 1000 > since)
                    data.put(POSTS.get(i));
            }
            return new JSONObject().put("data", data).toString();
        }
    }

    private static String error(String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message)).toString();
    }
}
