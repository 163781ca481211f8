/*
 * Gson binding for the sticker manifest JSON, holding the ids of packs that may be sent and each
 * pack's contents.
 */
package com.dorvitro.messenger.ui.channel.ime.sticker;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class StickerManifest {
    @SerializedName("sendablePacks")
    private List<Integer> sendablePackIds;

    @SerializedName("contents")
    private List<StickerPackData> contents;

    public List<Integer> getSendablePackIds() {
        return sendablePackIds;
    }

    public List<StickerPackData> getContents() {
        return contents;
    }
}
