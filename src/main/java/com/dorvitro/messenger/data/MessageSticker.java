/*
 * Gson-mapped sticker reference: pack id, sticker id and the URL prefix it is served under.
 */
package com.dorvitro.messenger.data;

import com.google.gson.annotations.SerializedName;

import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@ToString
public class MessageSticker {

    @SerializedName("prefixUrl")
    public String prefixUrl;
    @SerializedName("stickerPackId")
    public long stickerPackId;
    @SerializedName("stickerId")
    public String stickerId;

}
