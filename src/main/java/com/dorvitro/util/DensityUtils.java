/*
 * Converts dp to pixels with the system display metrics, truncating: 3 dp at density 1.5 gives 4.
 */
package com.dorvitro.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DensityUtils {
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
