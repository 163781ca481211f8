/*
 * Holds a pack number, its GIF flag and its list of stickers, with Lombok accessors.
 */
package com.dorvitro.messenger.entity;

import java.util.List;

import lombok.Data;

@Data
public class StickerPack {
    private int packId;
    private boolean isGif;
    private List<Sticker> stickers;
}
