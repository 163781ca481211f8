package com.dorvitro.messenger.util;

import android.content.Context;

import com.dorvitro.messenger.domain.StickerRepository;
import com.dorvitro.messenger.ui.channel.ime.repository.StickerRepositoryImpl;

public class LazyDomainProvider {
    private StickerRepository instance;

    /**
     * Synchronized so concurrent callers share one StickerRepositoryImpl. Only the first caller's
     * context is kept.
     */
    public synchronized StickerRepository getOrCreateDomain(Context context) {
        if (instance == null) {
            instance = new StickerRepositoryImpl(context);
        }

        return instance;
    }
}
