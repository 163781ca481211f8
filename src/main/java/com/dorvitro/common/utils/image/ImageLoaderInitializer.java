/*
 * Configures the shared Glide instance at app startup through androidx.startup. create delegates
 * to initGlide, which registers decoding of InputStreams into SVG and rendering of SVG into
 * PictureDrawable, then routes URL loading through OkHttp. No other initializers need to run
 * first, and the returned true only signals completion.
 */
package com.dorvitro.common.utils.image;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class ImageLoaderInitializer implements Initializer<Boolean> {
    @NonNull
    @Override
    public Boolean create(@NonNull Context context) {
        return initGlide(context);
    }

    public Boolean initGlide(Context context) {
        // Glide.get builds the singleton on first use, so these registry changes apply to the
        // instance the rest of the app gets.
        Registry registry = Glide.get(context).getRegistry();
        registry
                .register(SVG.class, PictureDrawable.class, new SvgTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());

        // replace drops any GlideUrl-to-InputStream loaders already registered, so URL fetches go
        // through the OkHttp loader.
        registry.replace(
                GlideUrl.class,
                InputStream.class,
                new OkHttpUrlLoader.Factory());

        return true;
    }


    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
