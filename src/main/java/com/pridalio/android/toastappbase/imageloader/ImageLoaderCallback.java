package com.pridalio.android.toastappbase.imageloader;

import android.graphics.drawable.Drawable;

/**
 * Implemented by callers and passed to ImageLoaderBuilder.into to receive the load result.
 */
public interface ImageLoaderCallback {
    /**
     * Called when the image has been loaded successfully.
     *
     * @param resource The loaded image.
     */
    void onResourceReady(Drawable resource);

    /**
     * Called when loading the image has failed.
     *
     * @param errorDrawable The drawable to show for the error.
     */
    void onLoadFailed(final Drawable errorDrawable);
}
