/*
 * Looks up stickers by id or message and lists sticker packs. Pack ids are Integer and int here
 * but long in MessageRepository.sendSticker.
 */
package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.entity.StickerPack;
import com.dorvitro.messenger.entity.message.Message;

import io.reactivex.Single;

import java.util.List;

public interface StickerRepository {
  Sticker getSticker(String stickerId);
  Sticker getStickerFromMessage(Message message);
  Single<List<Integer>> getStickerPackIds();
  Single<StickerPack> getStickerPack(int packId);
}
