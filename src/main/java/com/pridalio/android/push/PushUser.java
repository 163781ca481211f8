package com.pridalio.android.push;

import android.content.Context;

import com.pridalio.android.push.fcm.FirebasePushService;
import com.pridalio.android.push.preferences.PushPreferences;
import com.pridalio.android.push.token.TokenRegistration;

import java.util.HashMap;
import java.util.Map;

/**
 * The push client of one app key, kept for the process once created.
 */
public class PushUser extends PushInstance {
    private static final Map<String, PushUser> users = new HashMap<>();

    private PushUser(PushConfiguration configuration, PushService provider) {
        super(configuration, provider);
    }

    public static synchronized PushUser get(String appKey) {
        return users.get(appKey);
    }

    /**
     * Replaces any client of the same app key. Only the "FCM" push type is supported. The app key,
     * zone, country and language are stored for what runs without the client (a new token, a
     * delivery receipt).
     */
    public static synchronized PushUser create(String pushType, PushConfiguration configuration) {
        PushService provider;
        if ("FCM".equals(pushType)) {
            provider = new FirebasePushService(configuration.getContext());
        } else {
            throw new IllegalArgumentException("Unsupported push type: " + pushType);
        }
        PushUser user = new PushUser(configuration, provider);
        PushPreferences preferences = PushPreferences.getInstance(configuration.getContext());
        preferences.setAppKey(configuration.getAppKey());
        preferences.setServiceZone(configuration.getServiceZone());
        preferences.setCountry(configuration.getCountry());
        preferences.setLanguage(configuration.getLanguage());
        users.put(configuration.getAppKey(), user);
        return user;
    }

    public void setUserId(String userId) {
        setUserIdValue(userId);
        PushPreferences.getInstance(getContext()).setUserId(userId);
    }

    /**
     * Sets the tenant the token is registered for.
     */
    public void setTenant(PushTenant tenant) {
        setTenantValue(tenant);
    }

    /**
     * Registers the token with the given agreement, which is stored on success.
     */
    public void register(final Context context, final PushSettings settings, final RegisterCallback callback) {
        new TokenRegistration(context, this, settings, new RegisterCallback() {
            @Override
            public void onRegister(PushResult result, PushToken token) {
                if (result.isSuccess() && settings != null) {
                    PushPreferences.getInstance(context).setAgreement(context, getPushType(), settings);
                }
                callback.onRegister(result, token);
            }
        }).execute();
    }

    /**
     * Registers the token again with the agreement already known.
     */
    public void register(Context context, RegisterCallback callback) {
        new TokenRegistration(context, this, null, callback).execute();
    }
}
