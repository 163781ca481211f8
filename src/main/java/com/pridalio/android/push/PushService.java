package com.pridalio.android.push;

import android.content.Context;

/**
 * A push provider: gets the device's token from its service.
 */
public abstract class PushService {
    protected final Context context;

    protected PushService(Context context) {
        this.context = context;
    }

    public abstract void requestToken(Context context, TokenCallback callback);

    public abstract String getPushType();
}
