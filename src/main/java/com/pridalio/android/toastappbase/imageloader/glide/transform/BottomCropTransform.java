/*
 * Scales a bitmap to cover the requested width and height, then crops it so that the bottom edge
 * is kept rather than the center. transform takes a pooled bitmap of the target size and config,
 * and cropBitmap draws the scaled source into it through a Matrix. The cache key is a constant ID
 * because the transform has no settings.
 */
package com.pridalio.android.toastappbase.imageloader.glide.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 하단을 기준으로 crop 하는 Transform
 */
public class BottomCropTransform extends BitmapTransformation {
    //------------------------------------------------------------------------------------------
    // 상수 - private static final constants
    //------------------------------------------------------------------------------------------
    private static final byte[] ID_BYTES = "com.imcompany.school2.common.transform.BottomCropTransform".getBytes( CHARSET );

    //------------------------------------------------------------------------------------------
    // 상속 메소드 - inherited methods
    //------------------------------------------------------------------------------------------
    @Override
    protected Bitmap transform( @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int width, int height ) {
        // The source config is reused so that the output keeps the same pixel format; ARGB_8888 is
        // the fallback when the config is null.
        final Bitmap reused = pool.get( width, height, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888 );
        return cropBitmap( reused, toTransform, width, height );
    }

    private Bitmap cropBitmap( Bitmap reused, Bitmap toCrop, int intoWidth, int intoHeight ) {
        if( toCrop == null ) {
            return null;
        } else if( toCrop.getWidth() == intoWidth && toCrop.getHeight() == intoHeight ) {
            // When the size already matches, the input itself is returned and the pooled bitmap
            // goes unused.
            return toCrop;
        }

        Matrix matrix = new Matrix();
        float scale = 0;
        float dx = 0, dy = 0;

        // Cross-multiplying compares the aspect ratios without division; the test is true when the
        // source is wider than the target.
        if( toCrop.getWidth() * intoHeight > intoWidth * toCrop.getHeight() ) {
            // Wider source: scale to the target height and center horizontally, trimming equal
            // amounts from both sides.
            scale = (float) intoHeight / (float) toCrop.getHeight();
            dx = (intoWidth - toCrop.getWidth() * scale) * 0.5f;
        } else {
            // Taller source: scale to the target width and shift up by the whole overflow. For 100
            // by 200 into 100 by 100, scale is 1 and dy is -100, so the top half is cut and the
            // bottom half is kept.
            scale = (float) intoWidth / (float) toCrop.getWidth();
            dy = (intoHeight - toCrop.getHeight() * scale);
        }

        matrix.setScale( scale, scale );
        // dx is rounded to the nearest pixel, while dy is truncated toward zero.
        matrix.postTranslate( (int) (dx + 0.5f), (int) (dy) );
        if( reused == null ) {
            reused = Bitmap.createBitmap( intoWidth, intoHeight, toCrop.getConfig() == null ? Bitmap.Config.ARGB_8888 : toCrop.getConfig() );
        }

        // Copies the source's hasAlpha flag to the output so that transparency is kept.
        TransformationUtils.setAlpha( toCrop, reused );

        Canvas canvas = new Canvas( reused );
        Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG );
        canvas.drawBitmap( toCrop, matrix, paint );
        return reused;
    }

    @Override
    public void updateDiskCacheKey( MessageDigest messageDigest ) {
        messageDigest.update( ID_BYTES );
    }
}
