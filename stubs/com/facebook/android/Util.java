/*
 * Stand-in for the Facebook SDK's JSON helper.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    private Util() {
    }

    /** Parses a Graph API answer, throwing FacebookError when it holds an error object. */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        JSONObject json = new JSONObject(response);
        // Unlike this stub, the SDK also treats error_code fields and a plain false answer as
        // errors.
        if (json.has("error"))
            throw new FacebookError(json.getJSONObject("error").optString("message", "Facebook error"));
        return json;
    }
}
