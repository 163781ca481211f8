/*
 * Turns a decoded SVG resource into a PictureDrawable for Glide: the SVG is recorded into a
 * Picture, wrapped in a drawable and returned as a SimpleResource.
 */
package com.pridalio.android.toastappbase.imageloader.glide.decoder.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {
  @Override
  public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode, Options options) {
    SVG svg = toTranscode.get();
    // A Picture stores drawing commands, so the vector is redrawn at draw time rather than
    // rasterized here.
    Picture picture = svg.renderToPicture();
    PictureDrawable drawable = new PictureDrawable(picture);
    return new SimpleResource<>(drawable);
  }
}
