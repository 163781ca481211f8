/*
 * Collects the fields for registering a push token and turns them into the JSON body that the
 * client posts. A Builder that starts from the token gathers the other fields, and build copies
 * them into a request that has no setters. toRequestJson and toString assemble the same object.
 * The first returns it, or null on failure, for sending; the second renders it indented for logs.
 */
package com.pridalio.android.push.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridalio.android.push.PushSettings;
import com.pridalio.android.push.PushLog;

public class RegisterRequest {
    private static final String TAG = "f";

    private String token;
    /**
     * Optional; sent only when not null.
     */
    private String oldToken;
    /**
     * Must be set before toRequestJson or toString is called. A null value throws
     * NullPointerException, which neither method catches.
     */
    private PushSettings settings;
    private String pushType;
    private String timezoneId;
    private String uid;
    private String country;
    private String language;
    private String deviceId;

    private RegisterRequest(Builder builder) {
        this.oldToken = builder.oldToken;
        this.token = builder.token;
        this.settings = builder.settings;
        this.pushType = builder.pushType;
        this.timezoneId = builder.timezoneId;
        this.uid = builder.uid;
        this.country = builder.country;
        this.language = builder.language;
        this.deviceId = builder.deviceId;
    }

    public String getToken() {
        return token;
    }

    public String getPushType() {
        return pushType;
    }

    /**
     * Agreement flags come from settings. A string field that is null is left out of the body,
     * since org.json's put removes a key whose value is null.
     */
    public JSONObject toRequestJson() {
        try {
            JSONObject requestJson = new JSONObject()
                    .put("token", this.token)
                    .put("isNotificationAgreement", this.settings.isNotificationAgreement())
                    .put("isAdAgreement", this.settings.isAdAgreement())
                    .put("isNightAdAgreement", this.settings.isNightAdAgreement())
                    .put("pushType", this.pushType)
                    .put("timezoneId", this.timezoneId)
                    .put("uid", this.uid)
                    .put("country", this.country)
                    .put("language", this.language)
                    .put("deviceId", this.deviceId);

            // A replaced token is reported under oldToken; when none was set, the key is absent.
            if (this.oldToken != null) {
                requestJson.put("oldToken", this.oldToken);
            }
            return requestJson;
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to convert json object", e);
            // Returning null makes PushApiClient.register fail with code -2 instead of sending a
            // request.
            return null;
        }
    }

    @Override
    public String toString() {
        // Builds the same fields as toRequestJson, indented by two spaces for logs. The two are
        // kept in step by hand, so a field added to one must be added to the other.
        try {
            JSONObject requestJson = new JSONObject()
                    .put("token", this.token)
                    .put("isNotificationAgreement", this.settings.isNotificationAgreement())
                    .put("isAdAgreement", this.settings.isAdAgreement())
                    .put("isNightAdAgreement", this.settings.isNightAdAgreement())
                    .put("pushType", this.pushType)
                    .put("timezoneId", this.timezoneId)
                    .put("uid", this.uid)
                    .put("country", this.country)
                    .put("language", this.language)
                    .put("deviceId", this.deviceId);

            if (this.oldToken != null) {
                requestJson.put("oldToken", this.oldToken);
            }
            return requestJson.toString(2);
        } catch (JSONException e) {
            // Falls back to Object's default class-and-hash string.
            return super.toString();
        }
    }

    /**
     * The token is the only value needed up front; every other field stays null until its setter
     * is called.
     */
    public static Builder builder(String token) {
        return new Builder(token);
    }

    /**
     * Each setter returns the builder for chaining; calling a setter twice keeps the last value.
     */
    public static class Builder {
        private String token;
        private String oldToken;
        private PushSettings settings;
        private String pushType;
        private String timezoneId;
        private String uid;
        private String country;
        private String language;
        private String deviceId;

        private Builder(String token) {
            this.token = token;
        }

        public Builder setOldToken(String oldToken) {
            this.oldToken = oldToken;
            return this;
        }

        public Builder setSettings(PushSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder setTimezoneId(String timezoneId) {
            this.timezoneId = timezoneId;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }


        /**
         * Copies the current values, so later setter calls do not change a request already built.
         */
        public RegisterRequest build() {
            return new RegisterRequest(this);
        }
    }
}
