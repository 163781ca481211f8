package com.pridalio.android.toastappbase.imageloader;

/**
 * Constants for commonly used image sizes. These can be used in {@link ImageLoaderBuilder#override(int)}.
 */
public class ImageSize {

    /**
     * Indicates that the original size of the image should be kept.
     */
    public static final int SIZE_ORIGINAL = -2147483648;

}
