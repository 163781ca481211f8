package com.dorvitro.messenger.data;

import android.content.Context;

import com.pridalio.android.toastappbase.crypto.BaseCrypto;
import com.pridalio.android.toastappbase.crypto.FakeAndroidKeyStore;

import java.lang.reflect.Field;

/**
 * Test support: what a fresh process has before it opens an account's store, BaseCrypto set up
 * with its keys made (the encrypted login store makes them), against the in-memory
 * AndroidKeyStore. Robolectric keeps static fields from test to test but not the preferences the
 * keys are kept in, so BaseCrypto's cached instances are dropped first.
 */
public final class StoreKeys {

    private StoreKeys() {
    }

    public static void prepare(Context context) throws Exception {
        FakeAndroidKeyStore.install();
        for (String name : new String[]{"keyManager", "cryptoInstance"}) {
            Field field = BaseCrypto.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        BaseCrypto.init(context);
        BaseCrypto.get();
    }
}
