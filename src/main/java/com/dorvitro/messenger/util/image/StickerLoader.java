/*
 * Shows a bundled sticker with Glide. GIF stickers are decoded as animated GIFs and, if that
 * fails, the PNG version is loaded into the same view on a later message-loop pass. Other stickers
 * load as PNG directly. Both paths cache the decoded resource on disk, and only the PNG path has
 * an error image.
 */
package com.dorvitro.messenger.util.image;

import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Sticker;

public class StickerLoader {

    public static void loadSticker(RequestManager requestManager, Sticker sticker, ImageView imageView) {
        String path = sticker.getStickerPath("file:///android_asset/sticker/");

        if (sticker.isGif()) {
            requestManager.asGif()
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .addListener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            // Fall back to the PNG sticker; the new request is posted instead of started inside the callback
                            loadPngDeferred(requestManager, sticker.getPngStickerPath("file:///android_asset/sticker/"), imageView);
                            // Returning false lets Glide still report the failure to the target as
                            // usual; the posted PNG request then replaces it.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageView);
        } else {
            loadPng(requestManager, path, imageView);
        }
    }

    private static void loadPng(RequestManager requestManager, String pngPath, ImageView imageView) {
        requestManager
                .load(pngPath)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.no_img_square)
                .into(imageView);
    }

    private static void loadPngDeferred(RequestManager requestManager, String pngPath, ImageView imageView) {
        // new Handler() binds to the calling thread's Looper, so this needs a thread that has one,
        // such as the main thread where Glide calls listeners.
        new Handler().post(() -> loadPngNow(requestManager, pngPath, imageView));
    }


    private static void loadPngNow(RequestManager requestManager, String pngPath, ImageView imageView) {
        loadPng(requestManager, pngPath, imageView);
    }
}
