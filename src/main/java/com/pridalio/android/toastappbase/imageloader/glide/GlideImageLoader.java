/*
 * Hands each load request to a new GlideImageLoaderBuilder, passing on the context, network
 * configuration and decoder type fixed at construction. Every load call therefore starts its own
 * independent request chain. Clearing a view goes straight to Glide without a builder.
 */
package com.pridalio.android.toastappbase.imageloader.glide;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pridalio.android.toastappbase.imageloader.ImageDecoderType;
import com.pridalio.android.toastappbase.imageloader.ImageLoader;
import com.pridalio.android.toastappbase.imageloader.ImageLoaderBuilder;
import com.pridalio.android.toastappbase.imageloader.configuration.Configuration;

/**
 * {@link com.pridalio.android.toastappbase.imageloader.ImageLoader} 인터페이스 구현체 Glide용
 *
 */
public class GlideImageLoader implements ImageLoader {
    private final Context context;
    private final Configuration configuration;
    private final ImageDecoderType decoderType;


    public GlideImageLoader(Context context, Configuration configuration, ImageDecoderType decoderType) {
        this.context = context;
        this.configuration = configuration;
        this.decoderType = decoderType;
    }

    @Override
    public ImageLoaderBuilder load(final int resId) {
        // Resource ids need no network, so the configuration is not passed on and the builder
        // stores null for it.
        return new GlideImageLoaderBuilder(context, resId, decoderType);
    }

    @Override
    public ImageLoaderBuilder load(final String url) {
        return new GlideImageLoaderBuilder(context, configuration, url, decoderType);
    }

    @Override
    public ImageLoaderBuilder load(final Uri uri) {
        return new GlideImageLoaderBuilder(context, configuration, uri, decoderType);
    }

    @Override
    public void clear(ImageView imageView) {
        // Glide.with(imageView) picks the request manager tied to the view's host, and clear
        // cancels any pending load into that view.
        Glide.with(imageView).clear(imageView);
    }

}
