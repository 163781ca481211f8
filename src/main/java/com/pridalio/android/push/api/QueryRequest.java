/*
 * Holds the token and push type for a token lookup. toString renders them as JSON indented by two
 * spaces for logging, and falls back to Object's default string if building the JSON fails.
 */
package com.pridalio.android.push.api;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryRequest {
    private String token;
    private String pushType;

    public QueryRequest(String token, String pushType) {
        this.token = token;
        this.pushType = pushType;
    }

    public String getToken() {
        return token;
    }

    public String getPushType() {
        return pushType;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put("token", this.token)
                    .put("pushType", this.pushType)
                    .toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
