/*
 * Picasso transformation that shrinks large bitmaps to a limit derived from the target width,
 * keeping the aspect ratio, and leaves small or fitting ones alone.
 */
package com.dorvitro.messenger.util.image;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ResizeTransformation implements Transformation {

    private final int maxWidth;
    private final int maxHeight;

    public ResizeTransformation(int maxWidth) {
        // The width limit is never below 2560, and the height limit is then (int)(2560 * 0.62) =
        // 1587.
        this.maxWidth = maxWidth > 2560 ? maxWidth : 2560;
        this.maxHeight = (int) (this.maxWidth * 0.62f);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        //skip small image
        if ((width <= 300 && height <= 1500) || (height <= 300 && width <= 1500)) {
            return source;
        }

        if (width < maxWidth && height < maxHeight)
            return source;

        float ratio = (float) width / height;
        boolean widthBiggerThanHeight = width > height;

        // Landscape images are limited by width and all others by height. So 4000x3000 becomes
        // 2560x1920 and 3000x4000 becomes 1190x1587, while landscape 2500x2000 passes both checks
        // unchanged.
        if (widthBiggerThanHeight) {
            if (width > maxWidth) {
                Bitmap scaled = Bitmap.createScaledBitmap(source, maxWidth, (int) (maxWidth / ratio), false);
                // Picasso requires the source bitmap to be recycled whenever a different bitmap is
                // returned.
                source.recycle();
                return scaled;
            }
        } else {
            if (height > maxHeight) {
                Bitmap scaled = Bitmap.createScaledBitmap(source, (int) (maxHeight * ratio), maxHeight, false);
                source.recycle();
                return scaled;
            }
        }

        return source;
    }

    @Override
    public String key() {
        // Caching keys on maxWidth, so every view narrower than 2560 shares one cached result.
        return "maxSize" + maxWidth;
    }
}
