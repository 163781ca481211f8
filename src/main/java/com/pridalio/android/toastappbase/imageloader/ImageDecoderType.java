/*
 * Image kinds to decode; any value other than NORMAL makes BaseImageLoader choose Glide.
 */
package com.pridalio.android.toastappbase.imageloader;

public enum ImageDecoderType {
    NORMAL,
    GIF,
    WEBP,
    SVG
}
