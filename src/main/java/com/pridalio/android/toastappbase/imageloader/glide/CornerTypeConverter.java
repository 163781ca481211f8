/*
 * Maps the app's own corner constant onto the rounded-corners library constant by comparing enum
 * names case-insensitively, and rounds all corners when no name matches.
 */
package com.pridalio.android.toastappbase.imageloader.glide;

import com.pridalio.android.toastappbase.imageloader.CornerType;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 내부에서 사용하는 CornerType(상수)을 Glide에서 사용하는 CornerType(상수)로 바꿔 주기 위한 Converter
 *
 */
class CornerTypeConverter {
    static RoundedCornersTransformation.CornerType toRoundedCornerType(CornerType cornerType) {
        for (RoundedCornersTransformation.CornerType roundedCornerType : RoundedCornersTransformation.CornerType.values()) {
            if (roundedCornerType.name().toLowerCase().equals(cornerType.name().toLowerCase())) {
                return roundedCornerType;
            }
        }
        // Reached only when no name matches; a null cornerType never gets here, because calling
        // name() on it throws NullPointerException.
        return RoundedCornersTransformation.CornerType.ALL;
    }
}
