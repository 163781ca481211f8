package com.pridalio.android.toastappbase.crypto;

/**
 * String encryption with the app's stored key. Both methods return null when the operation fails
 * and pass null or empty input through unchanged.
 */
public interface Crypto {
    String encrypt(String str);

    String decrypt(String str);
}
