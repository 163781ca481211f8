/*
 * Implements ImageLoader with Picasso. Each load call returns a new PicassoImageLoaderBuilder that
 * holds the context and, for strings and URIs, the stored Configuration, which the builder uses to
 * pick a Picasso instance. The caller then sets options on the builder and starts the load with
 * one of its into methods. clear cancels any request for the view in the Picasso singleton.
 */
package com.pridalio.android.toastappbase.imageloader.picasso;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.squareup.picasso.Picasso;
import com.pridalio.android.toastappbase.imageloader.ImageLoader;
import com.pridalio.android.toastappbase.imageloader.ImageLoaderBuilder;
import com.pridalio.android.toastappbase.imageloader.configuration.Configuration;

@SuppressWarnings( { "UnusedDeclaration" } )
public class PicassoImageLoader implements ImageLoader {
    //------------------------------------------------------------------------------------------
    // 멤버변수 - member variables
    //------------------------------------------------------------------------------------------
    private final Context context;
    private final Configuration configuration;

    //------------------------------------------------------------------------------------------
    // 생성자/초기화 - constructor / initializing
    //------------------------------------------------------------------------------------------
    public PicassoImageLoader( Context context, Configuration configuration ) {
        this.context = context;
        this.configuration = configuration;
    }

    //------------------------------------------------------------------------------------------
    // 상속 메소드 - inherited methods
    //------------------------------------------------------------------------------------------
    @Override
    public ImageLoaderBuilder load( @DrawableRes int resId ) {
        // Resource ids skip the configuration, so they always load through the Picasso singleton.
        return new PicassoImageLoaderBuilder( context, resId );
    }

    @Override
    public ImageLoaderBuilder load( String data ) {
        // A null configuration makes the builder use the singleton as well.
        return new PicassoImageLoaderBuilder( context, configuration, data );
    }

    @Override
    public ImageLoaderBuilder load( Uri uri ) {
        return new PicassoImageLoaderBuilder( context, configuration, uri );
    }

    @Override
    public void clear( ImageView imageView ) {
        Picasso.get().cancelRequest( imageView );
    }
}
