package com.pridalio.android.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token as the push server has it registered.
 */
public class PushToken {
    private final String token;
    private final String userId;
    private final PushSettings agreement;

    /**
     * Reads the "token" object of a query response; the token itself is required.
     */
    public PushToken(JSONObject json) throws JSONException {
        this.token = json.getString("token");
        this.userId = json.optString("uid", null);
        this.agreement = PushSettings.newBuilder(json.optBoolean("isNotificationAgreement"))
                .setAllowAdvertisements(json.optBoolean("isAdAgreement"))
                .setAllowNightAdvertisements(json.optBoolean("isNightAdAgreement"))
                .build();
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public PushSettings getAgreement() {
        return agreement;
    }

    @Override
    public String toString() {
        return "PushToken{token=" + token + ", userId=" + userId + "}";
    }
}
