/*
 * Bundles a dialog submission: a token, a trigger id, a callback id and a map of submitted field
 * values. Each is written under the JSON key named in its annotation.
 */
package com.dorvitro.messenger.data.api.request;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RequestCommandDialogSubmit {
   @SerializedName(value = "token")
    private String token;
    @SerializedName(value = "triggerId")
    private String triggerId;
    @SerializedName(value = "callbackId")
    private String callbackId;
    @SerializedName(value = "submission")
    private Map<String, String> submission;

    public RequestCommandDialogSubmit(String token, String triggerId, String callbackId, Map<String, String> submission) {
        this.token = token;
        this.triggerId = triggerId;
        this.callbackId = callbackId;
        // The map is stored as passed, not copied, so changes the caller makes before
        // serialization show up in the output.
        this.submission = submission;
    }
}
