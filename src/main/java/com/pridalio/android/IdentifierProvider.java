package com.pridalio.android;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.pridalio.android.util.PreferenceStore;

import java.util.UUID;

/**
 * Identifiers the SDK reports: the device id (ANDROID_ID, or a stored random id where that is
 * missing or the known broken value), the setup id (random, stored at first use, so it changes on
 * reinstall) and the launched id (random, one per process).
 */
public final class IdentifierProvider {
    private static final String PREFERENCES_NAME = "com.pridalio.Identifier.Preferences";
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static final IdentifierProvider instance = new IdentifierProvider();

    private final String launchedId = UUID.randomUUID().toString();

    private IdentifierProvider() {
    }

    public static IdentifierProvider getInstance() {
        return instance;
    }

    public synchronized String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        return getOrCreate(context, "device-id");
    }

    public synchronized String getSetupId(Context context) {
        return getOrCreate(context, "setup-id");
    }

    public String getLaunchedId() {
        return launchedId;
    }

    private static String getOrCreate(Context context, String key) {
        PreferenceStore store = new PreferenceStore(context, PREFERENCES_NAME);
        String id = store.getString(key, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            store.putString(key, id);
        }
        return id;
    }
}
