/*
 * Gson holder for a channel id and its list of Preference entries. The getters return the parsed
 * fields directly, so the list is null when its key is absent.
 */
package com.dorvitro.messenger.data.api.response;

import com.dorvitro.messenger.data.Preference;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.ToString;

@ToString
public class ResponsePreferences {

    public String getChannelId() {
        return channelId;
    }

    @SerializedName("channelId")
    private String channelId;

    public List<Preference> getPreferences() {
        return preferences;
    }

    @SerializedName("preferences")
    private List<Preference> preferences;
}
