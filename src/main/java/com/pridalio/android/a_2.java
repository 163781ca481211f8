package com.pridalio.android;

import android.content.Context;

/**
 * Gives the application context, the one receivers registered through the application context
 * must be unregistered from.
 */
public final class a_2 {
    private a_2() {
    }

    public static Context Z(Context context) {
        return context.getApplicationContext();
    }
}
