package com.dorvitro.common.ui.view;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;

/**
 * Starts a Glide drawable request from a URL or a resource id and returns it for callers to
 * finish.
 */
public interface ImageLoader2 {
    RequestBuilder<Drawable> load(String url);
    RequestBuilder<Drawable> loadResource(int resId);
}
