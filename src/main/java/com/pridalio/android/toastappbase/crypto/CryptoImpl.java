/*
 * Crypto implementation whose constructor makes sure a wrapped AES key is stored, then unwraps it
 * once. encrypt and decrypt then run AesCipher with that key and return null instead of throwing.
 */
package com.pridalio.android.toastappbase.crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.security.GeneralSecurityException;

class CryptoImpl implements Crypto {
    private final byte[] secretKey;

    CryptoImpl(Context context, KeyManager keyManager) throws GeneralSecurityException {
        byte[] encryptedKey = keyManager.loadEncryptedKey();
        boolean containsKey = keyManager.hasEncryptionKey();
        boolean generateNewKey = encryptedKey == null || !containsKey;

        // A missing keystore alias makes every stored blob unreadable, so all saved keys are wiped
        // and a new keystore key is made; without keystore support, hasEncryptionKey reports true
        // and this step is skipped.
        if (!containsKey) {
            SecureKeyPreferences.clearKeys(context);

            keyManager.createKeyStoreKey();
        }

        if (generateNewKey) {
            byte[] iv = keyManager.generateRandomIv();
            byte[] data = keyManager.generateRandomKey();

            // The 16 random bytes wrapped here are what getDecryptedKey later returns, so they
            // become the AES-128 key used below; the 64 random bytes are stored separately under
            // the realm entry.
            keyManager.encryptKey(iv);
            keyManager.encryptRealmKey(data);
        }
        // apply updates the preferences in memory at once, so the blob just saved is read back
        // here.
        secretKey = keyManager.getDecryptedKey();
    }

    @Override
    @SuppressWarnings("RedundantStringToString")
    public String encrypt(String str) {
        // Null and empty strings pass through unchanged in both directions.
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        if (secretKey == null) {
            logError("BaseCrypto is not initialized.");
            return null;
        }

        try {
            return AesCipher.encrypt(secretKey, str);
        } catch (GeneralSecurityException e) {
            logError("encrypt GeneralSecurityException: " + e);
            return null;
        }
    }

    @Override
    @SuppressWarnings("RedundantStringToString")
    public String decrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        if (secretKey == null) {
            logError("BaseCrypto is not initialized.");
            return null;
        }

        try {
            return AesCipher.decrypt(secretKey, str);
        } catch (GeneralSecurityException e) {
            logError("decrypt GeneralSecurityException: " + e);
            return null;
        }
    }

    private void logError(String message) {
        Log.e("CryptoImpl", message);
    }
}
