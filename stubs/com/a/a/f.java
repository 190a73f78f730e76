/*
 * Stand-in for the bundled Facebook client's JSON helper.
 */
package com.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class f {

    private f() {
    }

    /** Parses a Graph API answer, throwing d when it holds an error object. */
    public static JSONObject b(String response) throws JSONException, d {
        JSONObject json = new JSONObject(response);
        if (json.has("error"))
            throw new d(json.getJSONObject("error").optString("message", "Facebook error"));
        return json;
    }
}
