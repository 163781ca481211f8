package com.dorvitro.messenger.util.download;

import android.content.Context;

/**
 * Keeps one helper of each kind for the app. The first successful call fixes the helper; a call
 * with a null context throws before one is made.
 */
public class DownloadHelperFactory {

    private DownloadHelper singleDownloadHelper;
    private DownloadHelper multipleDownloadHelper;

    /**
     * For the app's self-update: one download at a time.
     */
    public synchronized DownloadHelper getSingleDownloadHelper(Context context) {
        if (singleDownloadHelper == null) {
            singleDownloadHelper = new DownloadHelper(context, true);
        }
        return singleDownloadHelper;
    }

    /**
     * For attachments: any number of downloads at once.
     */
    public synchronized DownloadHelper getMultipleDownloadHelper(Context context) {
        if (multipleDownloadHelper == null) {
            multipleDownloadHelper = new DownloadHelper(context, false);
        }
        return multipleDownloadHelper;
    }
}
