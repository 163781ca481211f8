/*
 * Gson target for a channel list plus a Favorites object that can arrive in two places: top-level
 * favorites and shortcuts.favorites. Any of the three fields stays null when its key is missing.
 */
package com.dorvitro.messenger.data.api.response;

import com.dorvitro.messenger.data.Favorites;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.ToString;

@ToString
public class ResponseFavorites {
    @SerializedName("channels")
    public List<ResponseChannel> channels;

    @SerializedName("favorites")
    public Favorites favorites;

    @SerializedName("shortcuts")
    public Shortcuts shortcuts;

    /**
     * This nested object only wraps a Favorites, so getFavorites() returns null when shortcuts
     * carries no favorites key.
     */
    @ToString
    public static class Shortcuts {
        @SerializedName("favorites")
        public Favorites favorites;
        public Favorites getFavorites() { return favorites; }
    }
}
