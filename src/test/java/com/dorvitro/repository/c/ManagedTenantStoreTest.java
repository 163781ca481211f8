/*
 * Robolectric test that stores one MultiTenantItem through a ManagedTenantStore and reads it back
 * through a second, new store. It then checks that the preference file on disk holds the session
 * value only in encrypted form, and that the alternative file stays empty. setUp installs
 * FakeAndroidKeyStore before BaseCrypto is initialized, and both happen before any store is built.
 */
package com.dorvitro.repository.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.pridalio.android.toastappbase.crypto.BaseCrypto;
import com.pridalio.android.toastappbase.crypto.FakeAndroidKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ManagedTenantStoreTest {
    /**
     * Name of the preference file the test opens directly, to inspect what the store wrote.
     */
    private static final String PREF_NAME = "com.dorvitro.repository.member.multitenant.managed.pref";

    private Context context;

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        context = RuntimeEnvironment.getApplication();
        // As DMApplication.onCreate does before any repository is built.
        BaseCrypto.init(context);
    }

    @Test
    public void aTenantIsStoredEncryptedAndReadBackByANewStore() {
        MultiTenantItem item = new MultiTenantItem("Acme", "t1", "Kim", "acme.service.example", "",
                "SESSION", "secret-session-value", LoginType.CLOUD, "Sales", 1000L, "acme", "m1",
                "token", true, "");

        assertTrue(new ManagedTenantStore().addItem(item));

        Map<String, MultiTenantItem> items = new ManagedTenantStore().getItems();
        assertEquals(1, items.size());
        // Items are keyed by tenant id and member id joined by a dot: "t1" and "m1" give "t1.m1".
        MultiTenantItem stored = items.get("t1.m1");
        assertEquals("secret-session-value", stored.getSessionValue());
        assertEquals("Acme", stored.getTenantName());

        SharedPreferences file = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String raw = file.getString("EXTRA_MANAGED_TENANT_KEY", "");
        assertFalse(raw.isEmpty());
        // The stored string must be non-empty yet must not contain the plain session value.
        assertFalse(raw.contains("secret-session-value"));
        // Nothing may be written to the ".alternative" companion file of the same name.
        assertTrue(context.getSharedPreferences(PREF_NAME + ".alternative", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
