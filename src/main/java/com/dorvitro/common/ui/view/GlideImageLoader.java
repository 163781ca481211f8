/*
 * Builds Glide image requests, for a URL or a drawable resource, with the context given at
 * construction; each call returns a request builder that the caller configures and then loads into
 * a target.
 */
package com.dorvitro.common.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * ImageLoader2 on Glide, bound to one context.
 */
public class GlideImageLoader implements ImageLoader2 {
    private final Context context;

    public GlideImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public RequestBuilder<Drawable> load(String url) {
        return Glide.with(context).load(url);
    }

    @Override
    public RequestBuilder<Drawable> loadResource(int resId) {
        return Glide.with(context).load(resId);
    }
}
