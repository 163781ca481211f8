/*
 * Glide bitmap transformation that rotates an image by an angle fixed at construction and includes
 * that angle in the disk cache key.
 */
package com.dorvitro.common.utils.image.transform;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RotateTransformation extends BitmapTransformation {

    private float degrees;

    public RotateTransformation(float degrees) {
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                               int outWidth, int outHeight) {
        Matrix m = new Matrix();
        m.setRotate(degrees);
        // The copy keeps the whole source and ignores outWidth/outHeight; e.g. 90 degrees turns a
        // 100x50 bitmap into 50x100, with filtering on.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), m, true);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key bytes are "rotate" followed by the float, e.g. 90f gives "rotate90.0", so
        // results for different angles are cached separately.
        messageDigest.update(("rotate" + degrees).getBytes());
    }
}
