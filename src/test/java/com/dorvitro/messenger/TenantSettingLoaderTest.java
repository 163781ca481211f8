/*
 * Robolectric test that signing in fills the tenantSetting preferences with translator,
 * conferencing and free-trial entries keyed by the tenant domain. It then clears them, moves the
 * app to the foreground and then the background, and expects them to sync again. A stored int of
 * -1 or an empty string counts as absent.
 */
package com.dorvitro.messenger;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvitro.messenger.data.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tenant settings synced into the app's tenant-setting store by the loader DMApplication starts,
 * against the stand-in server (translator on, conferencing on, free trial info for the tenant).
 */
@RunWith(RobolectricTestRunner.class)
public class TenantSettingLoaderTest {
    private static final String DOMAIN = Device.TENANT_DOMAIN;

    @Test
    public void settingsAreSyncedOnSignInAndAgainWhenTheAppGoesToTheBackground() throws Exception {
        Device device = Device.start();
        SharedPreferences store = device.application.getSharedPreferences("tenantSetting", Context.MODE_PRIVATE);

        device.signIn("alice@acme.example", "alice-pass");
        Device.runUntil("the synced settings", () -> synced(store));
        assertEquals(1, store.getInt("tenantSetting_translator_enabled_" + DOMAIN, -1));

        // commit() clears synchronously, so the second wait cannot pass on values left from the
        // first sync.
        store.edit().clear().commit();
        // Foreground comes first so that the background call is a real transition away from the
        // foreground.
        device.foreground();
        device.background();
        Device.runUntil("the settings synced again", () -> synced(store));
    }

    private static boolean synced(SharedPreferences store) {
        // All three entries must be present; one arrived setting is not enough.
        return store.getInt("tenantSetting_translator_enabled_" + DOMAIN, -1) != -1
                && store.getInt("tenantSetting_conferencing_enabled_" + DOMAIN, -1) != -1
                && !store.getString("tenantSetting_free_trial_info_" + DOMAIN, "").isEmpty();
    }
}
