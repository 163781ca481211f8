package com.pridalio.android.push;

import android.content.Context;

/**
 * A push client as the app calls it; PushUser is the implementation.
 */
public interface i {

    /**
     * The client created for the app key, or null.
     */
    static i ie(String appKey) {
        return PushUser.get(appKey);
    }

    /**
     * Creates the client for the configuration's app key and push type ("FCM").
     */
    static i a(String pushType, PushConfiguration configuration) {
        return PushUser.create(pushType, configuration);
    }

    /**
     * Sets the tenant the token is registered for.
     */
    void a(PushTenant tenant);

    /**
     * Registers the token with the given agreement, which is stored on success.
     */
    void a(Context context, PushSettings settings, RegisterCallback callback);

    /**
     * Registers the token again with the agreement already known.
     */
    void a(Context context, RegisterCallback callback);
}
