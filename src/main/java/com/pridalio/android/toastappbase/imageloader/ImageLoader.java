package com.pridalio.android.toastappbase.imageloader;

import android.net.Uri;
import android.widget.ImageView;

/**
 * Interface that manages requests to fetch images from network, caches, and displays them into views.
 */
public interface ImageLoader {

    /**
     * Gets a request builder to load an image with the string url presented.
     * The string url is used in a request to load the local image.
     * If the url starts with protocol, the URL is parsed as an absolute URL internally to load images.
     *
     * @param url A requested uri (ex. http://images.example/home/image.jpg, file://sdcard/captured_photo.png).
     * @return {@link ImageLoaderBuilder}
     */
    ImageLoaderBuilder load(final String url);

    /**
     * Gets a request builder to load an image with the android resource id presented.
     *
     * @param resourceId A requested resource id.
     * @return {@link ImageLoaderBuilder}
     */
    ImageLoaderBuilder load(final int resourceId);

    /**
     * Gets a request builder to load an image with the uri presented.
     * The uri is used in a request to load the local image.
     * If the uri has protocol, the URI is parsed as an absolute URI internally to load images.
     *
     * @param uri A requested URI.
     * @return {@link ImageLoaderBuilder}
     */
    ImageLoaderBuilder load(final Uri uri);

    /**
     * Clear and cancels the job that loads this image.
     * A call to this method will also cancel any pending requests to perform loads/transformation,
     * and will cancel any pending requests to load a thumbnail or perform transformations on a
     * thumbnail.
     *
     * @param imageView An ImageView you want to clear.
     */
    void clear(final ImageView imageView);
}
