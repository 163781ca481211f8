/*
 * Wraps a Glide RequestBuilder behind the app's ImageLoaderBuilder interface. A constructor picks
 * the request type from the decoder type: a WebP drawable, an SVG PictureDrawable, or a plain
 * Drawable. For string and Uri sources it first swaps the app-wide Glide loader for GlideUrl, so
 * network fetches go through OkHttp. Fluent calls then either set options on the request directly
 * or queue bitmap transformations in a list. into() merges that list into one MultiTransformation,
 * caps the size when a callback is given, and starts the load into a view, a listener or a custom
 * target.
 */
package com.pridalio.android.toastappbase.imageloader.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pridalio.android.toastappbase.imageloader.CornerType;
import com.pridalio.android.toastappbase.imageloader.ImageDecoderType;
import com.pridalio.android.toastappbase.imageloader.ImageLoaderBuilder;
import com.pridalio.android.toastappbase.imageloader.ImageLoaderCallback;
import com.pridalio.android.toastappbase.imageloader.configuration.Configuration;
import com.pridalio.android.toastappbase.imageloader.configuration.HttpClientCreator;
import com.pridalio.android.toastappbase.imageloader.glide.transform.BorderedCircleTransformation;
import com.pridalio.android.toastappbase.imageloader.glide.transform.BottomCropTransform;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.Call;

/**
 * {@link com.pridalio.android.toastappbase.imageloader.ImageLoaderBuilder} 인터페이스 구현체 Glide용
 *
 */
public class GlideImageLoaderBuilder implements ImageLoaderBuilder {
    // Default border color (opaque black)
    private static final int COLOR_BLACK = 0xFF000000;
    // Upper bound for the decoded size when loading into a callback
    private static final int MAX_RESOLUTION = 2560;

    /**
     * Built once by the chosen constructor; each option method below calls into it and returns
     * this wrapper, not Glide's builder.
     */
    private final RequestBuilder<Drawable> requestBuilder;
    /**
     * Bitmap transformations queued in call order and applied together in into(), so each one
     * works on the output of the one before it.
     */
    private final List<Transformation<Bitmap>> transformations = new ArrayList<>();
    /**
     * Null for resource-id loads; otherwise whatever the caller passed, which may itself be null.
     */
    private final Configuration configuration;
    private final Context context;
    /**
     * Returns every bitmap unchanged, so WebP requests get a transformation slot without altering
     * pixels. Its fixed key bytes make the transformation part of the disk cache key the same for
     * all requests that use it.
     */
    private Transformation<Bitmap> passThroughTransformation = new Transformation<Bitmap>() {
        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update("transformation".getBytes());
        }

        @NonNull
        @Override
        public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
            return resource;
        }
    };



    /**
     * No registry change happens here, because resource ids are read from the app package rather
     * than fetched over the network.
     */
    GlideImageLoaderBuilder(Context context, int resourceId, ImageDecoderType imageDecoderType) {
        this.context = context;
        this.configuration = null;
        this.requestBuilder = createResourceRequest(context, imageDecoderType, resourceId);
    }
    
    private RequestBuilder<Drawable> createResourceRequest(Context context, ImageDecoderType imageDecoderType, int resourceId) {
        if (ImageDecoderType.WEBP.equals(imageDecoderType)) {
            // applyDefaultRequestOptions changes the defaults of the request manager returned by
            // Glide.with, so the cache strategy chosen here also reaches later requests built from
            // that manager.
            return Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .load(resourceId)
                    .apply(RequestOptions.decodeTypeOf(WebpDrawable.class));
        } else if (ImageDecoderType.SVG.equals(imageDecoderType)) {
            // SVG results are kept out of the disk cache, unlike the other two branches, which
            // cache everything.
            RequestManager requestManager = Glide.with(context);
            requestManager.applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
            // PictureDrawable is a Drawable, so the cast through a wildcard only satisfies the
            // compiler; it is unchecked because of type erasure.
            return (RequestBuilder<Drawable>) (RequestBuilder<?>) requestManager.as(PictureDrawable.class)
                    .load(resourceId);
        } else {
            return Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .asDrawable()
                    .load(resourceId);
        }
    }

    GlideImageLoaderBuilder(Context context, Configuration configuration, Uri uri, ImageDecoderType imageDecoderType) {
        this.context = context;
        this.configuration = configuration;
        if (configuration != null) {
            // Swapping the GlideUrl loader in the app-wide registry affects every later network
            // fetch in the process, so the most recent constructor call decides which client is
            // used.
            Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class,
                    new GlideOkHttpUrlLoader.Factory(HttpClientCreator.create(configuration)));
            this.requestBuilder = createUriRequest(context, imageDecoderType, uri);
        } else {
            // Without a configuration, Glide's stock OkHttp factory is put back, which replaces
            // any client installed by an earlier configured load.
            Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class,
                    new OkHttpUrlLoader.Factory());
            this.requestBuilder = createUriRequest(context, imageDecoderType, uri);
        }
    }

    private RequestBuilder<Drawable> createUriRequest(Context context, ImageDecoderType imageDecoderType, Uri uri) {
        if (ImageDecoderType.WEBP.equals(imageDecoderType)) {
            // Unlike the resource path, no decode type is forced here. The pass-through is
            // registered both for bitmaps and, wrapped, for WebpDrawable. optionalTransform skips
            // any decoded type that has no matching transformation instead of failing.
            return Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .load(uri)
                    .optionalTransform(passThroughTransformation)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(passThroughTransformation));
        } else if (ImageDecoderType.SVG.equals(imageDecoderType)) {
            RequestManager requestManager = Glide.with(context);
            requestManager.applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
            return (RequestBuilder<Drawable>) (RequestBuilder<?>) requestManager.as(PictureDrawable.class)
                    .load(uri);
        } else {
            return Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .asDrawable()
                    .load(uri);
        }
    }

    /**
     * Same registry swap as the Uri constructor; only the model handed to Glide differs.
     */
    GlideImageLoaderBuilder(Context context, Configuration configuration, String url, ImageDecoderType imageDecoderType) {
        this.context = context;
        this.configuration = configuration;
        if (configuration != null) {
            Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class,
                    new GlideOkHttpUrlLoader.Factory(HttpClientCreator.create(configuration)));
            this.requestBuilder = createStringRequest(context, imageDecoderType, url);
        } else {
            Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class,
                    new OkHttpUrlLoader.Factory());
            this.requestBuilder = createStringRequest(context, imageDecoderType, url);
        }
    }

    private RequestBuilder<Drawable> createStringRequest(Context context, ImageDecoderType imageDecoderType, String url) {
        if (ImageDecoderType.WEBP.equals(imageDecoderType)) {
            return Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .load(url)
                    .optionalTransform(passThroughTransformation)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(passThroughTransformation));
        } else if (ImageDecoderType.SVG.equals(imageDecoderType)) {
            RequestManager requestManager = Glide.with(context);
            requestManager.applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
            return (RequestBuilder<Drawable>) (RequestBuilder<?>) requestManager.as(PictureDrawable.class)
                    .load(url);
        } else {
            return Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .asDrawable()
                    .load(url);
        }
    }

    @Override
    public ImageLoaderBuilder placeholder(int resId) {
        requestBuilder.placeholder(resId);
        return this;
    }

    @Override
    public ImageLoaderBuilder placeholder(Drawable placeholder) {
        requestBuilder.placeholder(placeholder);
        return this;
    }

    /**
     * Glide first shows a copy scaled by this fraction of the target size; for example, 0.1f on a
     * 500 px view gives a 50 px preview.
     */
    @Override
    public ImageLoaderBuilder thumbnail(float sizeMultiplier) {
        requestBuilder.thumbnail(sizeMultiplier);
        return this;
    }

    @Override
    public ImageLoaderBuilder error(int resId) {
        // Stored on the request; the listener built by createListener reads it back to report a
        // failure to the callback.
        requestBuilder.error(resId);
        return this;
    }

    @Override
    public ImageLoaderBuilder error(Drawable error) {
        requestBuilder.error(error);
        return this;
    }

    @Override
    public ImageLoaderBuilder crossFade() {
        // Uses Glide's default cross-fade duration; the overload below sets it explicitly.
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        return this;
    }

    @Override
    public ImageLoaderBuilder crossFade(int durationMillis) {
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade(durationMillis));
        return this;
    }

    @Override
    public ImageLoaderBuilder centerCrop() {
        // Queued rather than applied: it takes effect only when into() runs, and its position in
        // the list fixes its order against the other transformations.
        transformations.add(new CenterCrop());
        return this;
    }

    @Override
    public ImageLoaderBuilder circleCrop() {
        transformations.add(new CircleCrop());
        return this;
    }

    @Override
    public ImageLoaderBuilder fitCenter() {
        transformations.add(new FitCenter());
        return this;
    }

    @Override
    public ImageLoaderBuilder circularBorder(float width, int color) {
        // A color of 0 counts as unset and becomes opaque black, so fully transparent black cannot
        // be chosen as a border.
        int borderColor = color == 0 ? COLOR_BLACK : color;
        transformations.add(new BorderedCircleTransformation(width, borderColor));
        return this;
    }

    @Override
    public ImageLoaderBuilder transform(Object... objects) {
        // Not support
        return this;
    }

    @Override
    public ImageLoaderBuilder rotate(float degrees) {
        // Not support
        return this;
    }

    @Override
    public ImageLoaderBuilder roundedCorner(int roundingRadius, CornerType cornerType) {
        // The margin is fixed at 0, and an unmatched corner type rounds all corners because of the
        // converter's fallback.
        transformations.add(new RoundedCornersTransformation(roundingRadius, 0, CornerTypeConverter.toRoundedCornerType(cornerType)));
        return this;
    }

    @Override
    public ImageLoaderBuilder bottomCrop() {
        transformations.add(new BottomCropTransform());
        return this;
    }

    @Override
    public ImageLoaderBuilder override(int size) {
        // Gives a square target, e.g. 200 becomes 200x200.
        requestBuilder.override(size, size);
        return this;
    }

    @Override
    public ImageLoaderBuilder override(int width, int height) {
        requestBuilder.override(width, height);
        return this;
    }

    @Override
    public ImageLoaderBuilder into(ImageView imageView) {
        // Both single-argument forms route into the three-argument version with the other argument
        // set to null.
        return into(imageView, null);
    }

    @Override
    public ImageLoaderBuilder into(ImageLoaderCallback callback) {
        return into(null, callback);
    }

    @Override
    public ImageLoaderBuilder into(ImageView imageView, ImageLoaderCallback callback) {
        if (callback != null) {
            // With a callback, each side is capped at MAX_RESOLUTION. An unset override is
            // negative and becomes 2560, and 4000x300 becomes 2560x300. centerInside then shrinks
            // only images larger than that box, without cropping.
            int width = requestBuilder.getOverrideWidth();
            int height = requestBuilder.getOverrideHeight();
            width = width < 0 ? MAX_RESOLUTION : Math.min(width, MAX_RESOLUTION);
            height = height < 0 ? MAX_RESOLUTION : Math.min(height, MAX_RESOLUTION);
            requestBuilder.override(width, height);
            requestBuilder.optionalCenterInside();
        }

        synchronized (transformations) {
            // With nothing queued, the request keeps the transformations its constructor set, such
            // as the WebP pass-through.
            if (!transformations.isEmpty()) {
                requestBuilder.apply(RequestOptions.bitmapTransform(new MultiTransformation<>(transformations)));
            }
        }

        // With both a view and a callback, Glide still draws into the view and the listener only
        // reports. With a callback alone, a CustomTarget receives the drawable. Otherwise this is
        // a plain view load.
        if (callback != null && imageView != null) {
            requestBuilder.listener(createListener(callback)).into(imageView);
        } else if (callback != null) {
            requestBuilder.into(createTarget(callback));
        } else {
            requestBuilder.into(imageView);
        }
        return this;
    }

    private RequestListener<Drawable> createListener(final ImageLoaderCallback callback) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                callback.onResourceReady(resource);
                // Returning false lets Glide go on and set the drawable on the view as usual.
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // An error Drawable takes priority over an error resource id. If the id cannot be
                // resolved, the callback is given null.
                if (requestBuilder.getErrorPlaceholder() != null) {
                    callback.onLoadFailed(requestBuilder.getErrorPlaceholder());
                } else {
                    try {
                        // getErrorId returns Glide's stored error id, which stays at its default
                        // if error(int) was never called.
                        callback.onLoadFailed(ContextCompat.getDrawable(context, requestBuilder.getErrorId()));
                    } catch (Resources.NotFoundException ignored) {
                        callback.onLoadFailed(null);
                    }
                }

                // Returning false still lets Glide show any error placeholder in the view.
                return false;
            }
        };
    }

    private CustomTarget<Drawable> createTarget(final ImageLoaderCallback callback) {
        // The target is created without a size, so only the override set earlier in into() bounds
        // the decoded dimensions.
        return new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                callback.onResourceReady(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onLoadFailed(errorDrawable);
            }

            // Left empty, so the callback is not told when Glide clears the drawable it was given.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        };
    }

    private static class GlideOkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
        private Call.Factory client;

        @Override
        public boolean handles(@NonNull GlideUrl options) {
            return true;
        }

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
            return new LoadData<>(url, new OkHttpStreamFetcher(client, url));
        }

        /**
         * Holds the client built from the configuration and hands it to Glide's OkHttpUrlLoader
         * each time the registry builds a loader.
         */
        public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
            private Call.Factory client;

            public Factory(Call.Factory client) {
                this.client = client;
            }

            @NonNull
            @Override
            public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                return new OkHttpUrlLoader(client);
            }

            @Override
            public void teardown() {
            }
        }
    }

}
