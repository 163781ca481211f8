/*
 * Crops the centre square of a Picasso source bitmap, paints it as an anti-aliased circle and
 * strokes a coloured ring just inside its edge. The source is recycled and the new bitmap
 * returned, and key() folds the border settings into the cache key.
 */
package com.pridalio.android.toastappbase.imageloader.picasso.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * 테두리를 표시하는 원형 이미지 생성 처리 클래스이다.
 *
 * @see Transformation
 */
public class BorderedCircleTransform implements Transformation {
    private final float borderWidth;
    private final int borderColor;

    /**
     * 원형 변환시 사용할 테두리 폭과 색을 설정한다.
     * @param borderWidth 테두리 폭
     * @param borderColor 테두리 색
     */
    public BorderedCircleTransform(float borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // These are the offsets of the centred square. A 200x100 source gives size 100, x 50 and y
        // 0, so the shader is shifted 50 pixels left.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squaredBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        Paint border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        border.setAntiAlias(true);
        border.setColor(borderColor);
        border.setStrokeWidth(borderWidth);

        float r = size / 2f;
        // A stroke straddles its path, so shrinking the radius by half the width keeps the ring
        // inside the bitmap. For example, size 100 with width 4 gives radius 48 and a ring
        // spanning 46 to 50.
        float rBorder = (size - borderWidth) / 2;

        canvas.drawCircle(r, r, r, paint);
        canvas.drawCircle(r, r, rBorder, border);
        if (source != squaredBitmap) {
            source.recycle();
        }
        return squaredBitmap;
    }

    @Override
    public String key() {
        return "rounded(borderWidth=" + borderWidth + ", borderColor=" + borderColor + ")";
    }

}
