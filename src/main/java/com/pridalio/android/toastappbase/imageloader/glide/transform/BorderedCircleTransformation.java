/*
 * Crops a bitmap to its centered square, paints that square as a filled circle through a
 * BitmapShader, and strokes a ring of borderColor over the circle's outer edge. Glide calls
 * transform with a bitmap pool, and updateDiskCacheKey puts the ID and both settings into the
 * cache key, so a different border width or color gives a different cached result. The requested
 * outWidth and outHeight are not used; the output side is the shorter side of the input.
 */
package com.pridalio.android.toastappbase.imageloader.glide.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 가운데 borderWidth 만큼 border 를 추가로 그리고
 * borderWidth 만큼 인셋 처리( borderColor 영역으로 채움 ) 처리한 원형
 */
public class BorderedCircleTransformation extends BitmapTransformation {
    //------------------------------------------------------------------------------------------
    // 상수 - private static final constants
    //------------------------------------------------------------------------------------------
    private static final String ID = "com.pridalio.android.toastappbase.imageloader.glide.transform.BorderedCircleTransformation";
    private static final byte[] ID_BYTES = ID.getBytes( CHARSET );

    //------------------------------------------------------------------------------------------
    // 멤버변수 - member variables
    //------------------------------------------------------------------------------------------
    private final float borderWidth;
    private final int borderColor;

    //------------------------------------------------------------------------------------------
    // 생성자/초기화 - constructor / initializing
    //------------------------------------------------------------------------------------------
    public BorderedCircleTransformation( float borderWidth, int borderColor ) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    //------------------------------------------------------------------------------------------
    // 상속 메소드 - inherited methods
    //------------------------------------------------------------------------------------------
    @Override
    protected Bitmap transform( @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight ) {
        // For a 300 by 200 input, size is 200, x is 50 and y is 0, so the middle 200 by 200 square
        // is kept.
        int size = Math.min( toTransform.getWidth(), toTransform.getHeight() );

        int x = ( toTransform.getWidth() - size ) / 2;
        int y = ( toTransform.getHeight() - size ) / 2;

        // A pooled bitmap of this size and config is reused when the pool has one; otherwise a new
        // one is allocated.
        Bitmap result = pool.get( size, size, Bitmap.Config.ARGB_8888 );
        if( result == null ) {
            result = Bitmap.createBitmap( size, size, Bitmap.Config.ARGB_8888 );
        }
        Canvas canvas = new Canvas( result );
        Paint paint = new Paint();

        Shader shader = new BitmapShader( toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP );
        if( x != 0 || y != 0 ) {
            Matrix matrix = new Matrix();
            // Shifting the shader by -x, -y lines the centered square up with the output canvas,
            // so the circle shows the middle of the image rather than its top-left corner.
            matrix.setTranslate( -x, -y );
            shader.setLocalMatrix( matrix );
        }
        paint.setShader( shader );
        paint.setAntiAlias( true );

        float radius = size / 2f;

        Paint borderPaint = new Paint();
        {
            borderPaint.setStyle( Paint.Style.STROKE );
            borderPaint.setAntiAlias( true );
            borderPaint.setColor( borderColor );
            borderPaint.setStrokeWidth( borderWidth );
        }

        // A stroke is centered on its radius, with half its width on each side: with size 100 and
        // width 10, imageRadius is 45 and the ring covers radii 40 to 50, so its outer edge meets
        // the bitmap edge.
        float imageRadius = ( size - borderWidth ) / 2f;

        // The ring is drawn after the image so that it covers the image's outer band.
        canvas.drawCircle( radius, radius, radius, paint );
        canvas.drawCircle( radius, radius, imageRadius, borderPaint );

        return result;
    }

    @Override
    public void updateDiskCacheKey( MessageDigest messageDigest ) {
        messageDigest.update( ID_BYTES );
        // Eight bytes: the float width followed by the int color, four bytes each.
        messageDigest.update( ByteBuffer.allocate( 8 ).putFloat( borderWidth ).putInt( borderColor ).array() );
    }
}
