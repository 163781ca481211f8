package com.dorvitro.messenger.util;

import android.content.Context;

import com.dorvitro.messenger.domain.StickerRepository;

public class LazyDomainProvider {
    private StickerRepository instance;

    /**
     * Synchronized so concurrent callers share one sticker repository. Only the first caller's
     * context is kept.
     */
    public synchronized StickerRepository getOrCreateDomain(Context context) {
        if (instance == null) {
            instance = new com.dorvitro.messenger.ui.channel.ime.sticker.StickerRepository(context);
        }

        return instance;
    }
}
