package com.pridalio.android.push;

import android.content.Context;

/**
 * Builder of an FCM client's configuration as the app calls it: h.t(context, appKey).AC().
 */
public final class h {
    private final PushConfiguration.Builder builder;

    private h(Context context, String appKey) {
        builder = new PushConfiguration.Builder(context, appKey);
    }

    public static h t(Context context, String appKey) {
        return new h(context, appKey);
    }

    public PushConfiguration AC() {
        return builder.build();
    }
}
