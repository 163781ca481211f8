/*
 * Loader backends for BaseImageLoader, honoured only with NORMAL decoding.
 */
package com.pridalio.android.toastappbase.imageloader;

public enum ImageLoaderType {
    Glide,
    Picasso
}
