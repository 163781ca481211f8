/*
 * Holds the push type and token that PushApiClient.unregister places in the DELETE URL. The
 * constructor takes the push type before the token.
 */
package com.pridalio.android.push.api;

public class UnregisterRequest {
    private String pushType;
    private String token;

    public UnregisterRequest(String pushType, String token) {
        this.pushType = pushType;
        this.token = token;
    }

    public String getPushType() {
        return pushType;
    }

    public String getToken() {
        return token;
    }
}
