package com.dorvitro.messenger.data;

import android.content.Context;

import com.pridalio.android.toastappbase.crypto.BaseCrypto;
import com.pridalio.android.toastappbase.crypto.FakeAndroidKeyStore;

import java.security.Security;

/**
 * Test support: what the app has before it opens an account's store, BaseCrypto set up with its
 * keys made (the encrypted login store makes them), against the in-memory AndroidKeyStore. One
 * device for the whole run: the keys stay from test to test.
 */
public final class StoreKeys {

    private StoreKeys() {
    }

    public static void prepare(Context context) throws Exception {
        if (Security.getProvider("AndroidKeyStore") == null) {
            FakeAndroidKeyStore.install();
        }
        BaseCrypto.init(context);
        BaseCrypto.get();
    }
}
