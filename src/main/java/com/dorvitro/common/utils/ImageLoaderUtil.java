/*
 * Glide module plus a factory for ImageLoader request builders that tag each file load with a
 * timestamp signature. create picks the resource class and disk cache strategy: PictureDrawable
 * with no disk cache for SVG, Drawable with full caching otherwise. The static cacheTimestamps
 * map, shared by every loader, maps an encrypted file path to the timestamp used as that path's
 * signature. load reads or registers it, and the failure listener replaces it with the current
 * time, so the next load of that file gets a new cache key.
 */
package com.dorvitro.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.caverock.androidsvg.SVG;
import com.pridalio.android.toastappbase.crypto.BaseCrypto;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

public class ImageLoaderUtil extends AppGlideModule {

    private static final Map<String, Long> cacheTimestamps = new HashMap<>();

    public static ImageLoader with(Context context) {
        // Passing null selects the non-SVG branch: Drawable with DiskCacheStrategy.ALL.
        return create(context, null);
    }

    public static ImageLoader create(Context context, Class classType) {
        if (SVG.class.equals(classType)) {
            RequestManager requestManager = Glide.with(context);
            ImageLoader loader = new ImageLoader(requestManager, PictureDrawable.class);
            loader.diskCacheOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
            return loader;
        } else {
            RequestManager requestManager = Glide.with(context);
            ImageLoader loader = new ImageLoader(requestManager);
            loader.diskCacheOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);
            return loader;
        }
    }

    public static class ImageLoader {
        RequestManager requestManager;
        RequestOptions diskCacheOptions = new RequestOptions();
        // The resource type each load requests, e.g. PictureDrawable for SVG.
        Class classType = Drawable.class;

        ImageLoader(RequestManager requestManager) {
            this.requestManager = requestManager;
        }

        ImageLoader(RequestManager requestManager, Class classType) {
            this.requestManager = requestManager;
            this.classType = classType;
        }

        private RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // -1 marks a model that is neither a String nor a File. Those skip the refresh.
                // A String model is registered by getCacheTimestamp if it is new.
                Object key = model instanceof File ? ((File) model).getAbsolutePath() : model;
                long timestamp = -1;
                if (key instanceof String) {
                    timestamp = getCacheTimestamp((String) key);
                }

                // 파일 로드 실패가 아니면, 그냥 넘어간다.
                if (timestamp == -1) {
                    return false;
                }

                // 캐시를 다시 만들도록 timestamp 갱신
                if (key instanceof String) {
                    // Overwrites the stored time even if getCacheTimestamp just registered it
                    // above, so the next load's signature differs from the failed one.
                    String encryptedPath = encryptKey((String) key);
                    cacheTimestamps.put(encryptedPath, System.currentTimeMillis());
                }

                // Returning false lets Glide run its normal failure handling, such as an error
                // request.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };

        public RequestBuilder<Drawable> loadPlaceholder(final int res) {
            // The signature is the resource id itself, so placeholders ignore cacheTimestamps.
            ObjectKey signatureKey = new ObjectKey(String.valueOf(res));
            return builder().load(res)
                    .apply(diskCacheOptions)
                    .addListener(listener)
                    .apply(RequestOptions.signatureOf(signatureKey));
        }

        public RequestBuilder<Drawable> load(File file) {
            String filePath = file.getAbsolutePath();
            // Example: the first load at time T registers T, and every later load reuses signature
            // T; after a failure at T2, the next load uses T2, a different cache key.
            long timestamp = getCacheTimestamp(filePath);
            ObjectKey signatureKey = new ObjectKey(String.valueOf(timestamp));
            return builder().load(file)
                    .apply(diskCacheOptions)
                    .addListener(listener)
                    .apply(RequestOptions.signatureOf(signatureKey));
        }

        @SuppressWarnings("unchecked")
        private RequestBuilder<Drawable> builder() {
            // The cast assumes classType is a Drawable subtype, as both paths in create supply.
            return (RequestBuilder<Drawable>) requestManager.as(classType);
        }

        private long getCacheTimestamp(String filePath) {
            // 파일 경로를 암호화한 값을 key로 사용한다.
            String encryptedPath = encryptKey(filePath);
            // The current time is registered when the path has no entry yet; known paths return
            // their stored time.
            long timestamp = System.currentTimeMillis();

            if (cacheTimestamps.containsKey(encryptedPath)) {
                timestamp = cacheTimestamps.get(encryptedPath);
            } else {
                //최초요청
                cacheTimestamps.put(encryptedPath, timestamp);
            }
            return timestamp;
        }

        private String encryptKey(String filePath) {
            try {
                return BaseCrypto.get().encrypt(filePath);
            } catch (GeneralSecurityException e) {
                BaseLog.i(e);
                // If encryption fails, the plain path becomes the map key.
                return filePath;
            }
        }
    }
}
