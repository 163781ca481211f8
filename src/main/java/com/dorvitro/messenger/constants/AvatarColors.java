/*
 * Reads random_color_array from resources once and keeps it in a static array. Later calls return
 * that cached array and ignore their context.
 */
package com.dorvitro.messenger.constants;

import android.content.Context;

import com.dorvitro.messenger.resource.R;

public class AvatarColors {

    public static int[] randomColors;

    public static int[] getRandomColors(Context context) {
        if (randomColors == null) {
            randomColors = context.getResources().getIntArray(R.array.random_color_array);
        }
        return randomColors;
    }
}
