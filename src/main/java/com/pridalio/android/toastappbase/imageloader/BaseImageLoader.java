package com.pridalio.android.toastappbase.imageloader;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pridalio.android.toastappbase.imageloader.configuration.Configuration;
import com.pridalio.android.toastappbase.imageloader.glide.GlideImageLoader;
import com.pridalio.android.toastappbase.imageloader.picasso.PicassoImageLoader;

/**
 * Static factory for ImageLoader instances. The registered configuration is handed to each loader
 * when it is constructed. Registering again therefore affects only loaders created afterwards.
 */
public class BaseImageLoader {
    /**
     * Null until registerConfiguration is called, and passed to loaders as is.
     */
    private static Configuration configuration;
    private static final ImageLoaderType defaultLoaderType = ImageLoaderType.Glide;

    BaseImageLoader() { }

    /**
     * Initializes image loader configurations.
     * 
     * @param configuration ImageLoader Configuration.
     */
    public static void registerConfiguration(Configuration configuration) {
        // Stored by reference, not copied.
        BaseImageLoader.configuration = configuration;
    }

    /**
     * Creates an {@link ImageLoader} that is bound to the given context (Application, Activity,
     * or Fragment).
     * 
     * @param fragment Fragment for ImageLoader context.
     * @return New {@link ImageLoader} instance.
     */
    public static ImageLoader with(Fragment fragment) {
        // getContext() is null when the fragment is not attached. That null is passed on as is.
        return createLoader(fragment.getContext(), defaultLoaderType, ImageDecoderType.NORMAL);
    }

    /**
     * Creates an {@link ImageLoader} that is bound to the given context (Application, Activity,
     * or Fragment).
     *
     * @param view View for ImageLoader context.
     * @return New {@link ImageLoader} instance.
     */
    public static ImageLoader with(View view) {
        return createLoader(view.getContext(), defaultLoaderType, ImageDecoderType.NORMAL);
    }

    /**
     * Creates an {@link ImageLoader} that is bound to the given context (Application, Activity,
     * or Fragment).
     * 
     * @param context Application, Activity or Fragment for ImageLoader context.
     * @return New {@link ImageLoader} instance.
     */
    public static ImageLoader with(Context context) {
        return createLoader(context, defaultLoaderType, ImageDecoderType.NORMAL);
    }

    /**
     * Creates an {@link ImageLoader} that is bound to the given context (Application, Activity,
     * Fragment, or View) and {@code ImageDecoderType}.
     *
     * @param context Application, Activity or Fragment for ImageLoader context.
     * @param type the image kind that you want to decode. (ex. SVG)
     * @return New {@link ImageLoader} instance.
     */
    public static ImageLoader with(Context context, ImageDecoderType type) {
        // The loader type is ignored here. A decoder type other than NORMAL is always served by
        // Glide.
        return createLoader(context, ImageLoaderType.Glide, type);
    }

    /**
     * Creates an {@link ImageLoader} that is bound to the given context (Application, Activity,
     * or Fragment) and {@code ImageLoaderType}.
     *
     * @param context Application, Activity or Fragment for ImageLoader context.
     * @param imageLoaderType ImageLoaderType you want to create.
     * @return New {@link ImageLoader} instance.
     */
    public static ImageLoader with(Context context, ImageLoaderType imageLoaderType) {
        return createLoader(context, imageLoaderType, ImageDecoderType.NORMAL);
    }

    private static ImageLoader createLoader(Context context, ImageLoaderType type, ImageDecoderType imageDecoderType) {
        // Picasso is chosen only for NORMAL. A null decoder type fails this check and falls
        // through to Glide.
        if (ImageDecoderType.NORMAL.equals(imageDecoderType)) {
            if (type == ImageLoaderType.Glide) {
                return new GlideImageLoader(context, configuration, imageDecoderType);
            } else if (type == ImageLoaderType.Picasso) {
                // Picasso receives no decoder type.
                return new PicassoImageLoader(context, configuration);
            }
        }
        // Reached for GIF, WEBP, SVG, a null decoder type, or a null loader type.
        return new GlideImageLoader(context, configuration, imageDecoderType);
    }
}
