/*
 * Builds file paths for one sticker from its pack number and id, picking the extension from the
 * GIF flag.
 */
package com.dorvitro.messenger.entity;

import lombok.Data;

@Data
public class Sticker {
    private int packId;
    private String stickerId;
    private boolean isGif;

    /**
     * The directory is joined as given, so it needs a trailing separator; for example "/s/", pack
     * 3, id "a" with the GIF flag gives "/s/3/a.gif".
     */
    public String getStickerPath(String stickerFilesDir) {
        return stickerFilesDir + getPathFromStickerDir();
    }

    public String getStickerPathFromAsset() {
        return "sticker/" + getPathFromStickerDir();
    }

    private String getPathFromStickerDir() {
        String path = packId + "/" + stickerId;
        if (isGif) {
            return path + ".gif";
        }
        return path + ".png";
    }

    /**
     * Uses .png even when the GIF flag is set.
     */
    public String getPngStickerPath(String stickerFilesDir) {
        return stickerFilesDir + packId + "/" + stickerId + ".png";
    }
}
