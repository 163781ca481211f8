/*
 * Reads the bundled asset "sticker/sticker.json" once, in the constructor, and serves packs from
 * memory through the domain StickerRepository interface. A pack id is a 1-based position in the
 * manifest's contents list, not a match on each entry's id field. toStickerPack copies the pack's
 * id and gif flag into each Sticker it builds. getSticker parses sticker JSON from a message and
 * resolves it against the same list, blocking on the Single to return a plain value.
 */
package com.dorvitro.messenger.ui.channel.ime.sticker;

import android.content.Context;
import android.content.res.AssetManager;

import com.dorvitro.messenger.data.MessageSticker;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.entity.StickerPack;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageType;
import com.google.gson.Gson;

import io.reactivex.Single;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerRepository implements com.dorvitro.messenger.domain.StickerRepository {
    private final List<StickerPackData> stickers;
    private final List<Integer> sendablePackIds;

    public StickerRepository(Context context) {
        // A null context, or a manifest that could not be read, leaves both lists empty, so every
        // getStickerPack call ends in an error.
        StickerManifest stickerData = context == null ? null : readManifest(context.getAssets());
        boolean isEmpty = stickerData == null;
        sendablePackIds = isEmpty ? Collections.emptyList() : stickerData.getSendablePackIds();
        stickers = isEmpty ? Collections.emptyList() : stickerData.getContents();
    }

    private StickerManifest readManifest(AssetManager assetManager) {
        try (InputStream inputStream = assetManager.open("sticker/sticker.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks; JSON does not depend on whitespace outside strings, so
            // joining the lines keeps it parseable.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return new Gson().fromJson(sb.toString(), StickerManifest.class);
        } catch (IOException e) {
            // A missing or unreadable asset gives null, which the constructor turns into empty
            // lists.
            return null;
        }
    }

    private StickerPack toStickerPack(StickerPackData stickerPackData) {
        StickerPack stickerPack = new StickerPack();
        stickerPack.setPackId(stickerPackData.getId());
        stickerPack.setGif(stickerPackData.isGif());
        List<String> stickerIds = stickerPackData.getStickers();
        List<Sticker> stickers = new ArrayList<>();
        // A pack without a sticker list becomes a pack with an empty list.
        if (stickerIds != null) {
            for (String stickerId : stickerIds) {
                Sticker sticker = new Sticker();
                sticker.setPackId(stickerPackData.getId());
                sticker.setGif(stickerPackData.isGif());
                sticker.setStickerId(stickerId);
                stickers.add(sticker);
            }
        }
        stickerPack.setStickers(stickers);
        return stickerPack;
    }

    private Sticker toSticker(MessageSticker messageSticker, boolean isGif) {
        Sticker sticker = new Sticker();
        // The message's pack id is narrowed to int by the cast.
        sticker.setPackId((int) messageSticker.stickerPackId);
        sticker.setStickerId(messageSticker.stickerId);
        sticker.setGif(isGif);
        return sticker;
    }

    @Override
    public Single<List<Integer>> getStickerPackIds() {
        return Single.just(sendablePackIds);
    }

    @Override
    public Single<StickerPack> getStickerPack(int packId) {
        // Pack 1 maps to contents[0]. Pack 0, or any id above the list size, returns an
        // IndexOutOfBoundsException as the Single's error instead of throwing.
        if (packId - 1 < 0 || packId - 1 >= stickers.size()) {
            return Single.error(new IndexOutOfBoundsException("packId : " + packId));
        }
        return Single.just(stickers.get(packId - 1))
                .map(this::toStickerPack);
    }

    @Override
    public Sticker getStickerFromMessage(Message message) {
        // A null message or a non-sticker message gives null; otherwise the message text is parsed
        // as sticker JSON.
        return message == null || !MessageType.STICKER.equals(message.getType()) ? null : getSticker(message.getText());
    }

    @Override
    public Sticker getSticker(String jsonStr) {
        MessageSticker messageSticker = new Gson().fromJson(jsonStr, MessageSticker.class);
        // The gif flag comes from the resolved pack. An unknown pack turns into an empty Sticker
        // rather than an error. blockingGet returns at once because these Singles are built from
        // data already in memory.
        return messageSticker == null ? null : getStickerPack((int) messageSticker.stickerPackId)
                .map(stickerPack -> toSticker(messageSticker, stickerPack.isGif()))
                .onErrorReturnItem(new Sticker())
                .blockingGet();
    }
}
