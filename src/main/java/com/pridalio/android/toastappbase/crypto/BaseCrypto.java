/*
 * Static entry point that holds the app context and lazily creates one KeyManager and one Crypto
 * instance; init must be called first because both are built from that context.
 */
package com.pridalio.android.toastappbase.crypto;

import android.content.Context;

import java.security.GeneralSecurityException;

@SuppressWarnings("WeakerAccess")
public class BaseCrypto {
    private static Context appContext;

    private static KeyManager keyManager;
    private static Crypto cryptoInstance;

    private BaseCrypto() {
    }

    public static void init(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Crypto get() throws GeneralSecurityException {
        if (keyManager == null) {
            keyManager = new KeyManager(appContext);
        }

        // If the CryptoImpl constructor throws, cryptoInstance stays null and the next get retries
        // with the same KeyManager.
        if (cryptoInstance == null) {
            cryptoInstance = new CryptoImpl(appContext, keyManager);
        }
        return cryptoInstance;
    }

    public static byte[] getEncryptionKeyForRealm() throws GeneralSecurityException {
        // Returns an empty array until get has run, since no KeyManager exists before then.
        return keyManager != null ?
                keyManager.getDecryptedRealmKey() :
                new byte[0];
    }
}
