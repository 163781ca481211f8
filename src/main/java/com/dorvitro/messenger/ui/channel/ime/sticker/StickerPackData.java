package com.dorvitro.messenger.ui.channel.ime.sticker;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one entry in the manifest's contents. stickers is null when the key is absent,
 * which toStickerPack treats as empty.
 */
class StickerPackData {
    @SerializedName("id")
    private int id;
    @SerializedName("isGif")
    private boolean isGif;
    @SerializedName("stickers")
    private List<String> stickers;

    /**
     * 스티커 팩 아이디를 반환한다.
     *
     * @return 스티커 팩 아이디
     */
    public int getId() {
        return id;
    }

    public boolean isGif() {
        return isGif;
    }

    /**
     * 스티커 팩에 대한 스티커 목록을 반환한다.
     *
     * @return 스티커 목록
     */
    public List<String> getStickers() {
        return stickers;
    }
}
