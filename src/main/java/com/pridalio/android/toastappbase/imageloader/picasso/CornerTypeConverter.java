/*
 * Maps the app's CornerType to the Picasso transformation library's CornerType by comparing
 * constant names case-insensitively.
 */
package com.pridalio.android.toastappbase.imageloader.picasso;

import com.pridalio.android.toastappbase.imageloader.CornerType;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

class CornerTypeConverter {
    static RoundedCornersTransformation.CornerType toPicassoCornerType(CornerType cornerType) {
        for( RoundedCornersTransformation.CornerType type : RoundedCornersTransformation.CornerType.values() ) {
            if( type.name().toLowerCase().equals( cornerType.name().toLowerCase() ) ) {
                return type;
            }
        }

        // When no name matches, all corners are rounded.
        return RoundedCornersTransformation.CornerType.ALL;
    }
}
