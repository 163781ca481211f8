package com.pridalio.android.toastappbase.imageloader.picasso.transform;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * 크기를 제한하여 생성하는 이미지 생성 처리 클래스이다.
 * @see Transformation
 */
public class ImageSizeLimitTransform implements Transformation {

    private final int maxSize;
    private final int maxHeight;

    /**
     * 이미지의 최대 크기를 제한한다.
     * @param maxSize 최대 크기 값
     */
    public ImageSizeLimitTransform(int maxSize) {
        /*최대 크기가 2560 이하이면 2560으로 설정*/
        if (maxSize <= 2560) {
            // This keeps the width limit at 2560 or more, and so the height limit at 1587 or more
            // (2560 * 0.62, truncated).
            maxSize = 2560;
        }
        this.maxSize = maxSize;
        this.maxHeight = (int) (maxSize * 0.62F);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        /*한 변이 300 이하이고 다른 변이 1,500 이하인 이미지는 변경하지 않는다*/
        if ((width <= 300 && height <= 1500) || (height <= 300 && width <= 1500)) {
            return source;
        }

        /*최대 너비 또는 높이 값 이상인 이미지만 축소 대상이다*/
        if (width >= maxSize || height >= maxHeight) {
            // Scaling keeps the aspect ratio. With maxSize 2560, a 4000x2000 image becomes
            // 2560x1280.
            float ratio = (float) width / height; // 원본 너비 ÷ 원본 높이
            boolean landscape = width > height;
            if (landscape && width > maxSize) { // 이미지 너비가 높이보다 큼
                Bitmap scaled = Bitmap.createScaledBitmap(source, maxSize, (int) (maxSize / ratio), false);
                source.recycle();
                return scaled;
            }
            // Square images count as not landscape and are limited by height. A landscape image
            // within maxSize, such as 2000x1600, is returned unchanged even when its height
            // exceeds maxHeight.
            if (!landscape && height > maxHeight) { // 이미지 높이가 너비 이상임
                Bitmap scaled = Bitmap.createScaledBitmap(source, (int) (maxHeight * ratio), maxHeight, false);
                source.recycle();
                return scaled;
            }
        }

        return source;
    }

    @Override
    public String key() {
        return "sizeLimit" + maxSize;
    }
}
