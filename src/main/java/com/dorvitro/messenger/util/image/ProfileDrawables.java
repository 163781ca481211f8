/*
 * Returns separate copies of two circle shape drawables, each filled with the given color.
 */
package com.dorvitro.messenger.util.image;

import android.graphics.drawable.GradientDrawable;

import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.R;

public class ProfileDrawables {
    public static GradientDrawable circleDrawable(int color) {
        // mutate() gives this drawable its own state, so setColor leaves other drawables from the
        // same resource unchanged. The resource must be a GradientDrawable or the cast fails.
        GradientDrawable gd = (GradientDrawable) DMApplication.instance.getResources().getDrawable(R.drawable.profile_circle_round_shape).mutate();
        gd.setColor(color);
        return gd;
    }

    public static GradientDrawable lineCircleDrawable(int color) {
        GradientDrawable gd = (GradientDrawable) DMApplication.instance.getResources().getDrawable(R.drawable.profile_circle_line_shape).mutate();
        gd.setColor(color);
        return gd;
    }
}
