/*
 * Converts a dp value to pixels using the system display metrics; the int cast drops any fraction,
 * so 1.5 px becomes 1.
 */
package com.dorvitro.profile.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DensityUtil {

    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }
}
