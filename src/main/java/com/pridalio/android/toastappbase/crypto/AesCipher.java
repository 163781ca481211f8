/*
 * String encryption helpers built on AES/CBC/PKCS7Padding. encrypt turns text into UTF-8 bytes,
 * encrypts them under the given raw key with one fixed shared IV, and Base64-encodes the result
 * without line breaks. decrypt undoes these steps in reverse order. Both directions must use the
 * same IV, so text produced by encrypt decrypts only with that IV and the same key.
 */
package com.pridalio.android.toastappbase.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesCipher {
    private static final byte[] zeroIv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static SecretKeySpec createKeySpec(byte[] bytes) {
        // The key must be 16, 24 or 32 bytes long; any other length fails later in Cipher.init
        // with InvalidKeyException.
        return new SecretKeySpec(bytes, "AES");
    }

    public static String encrypt(byte[] key, String plainText) throws GeneralSecurityException {
        try {
            SecretKeySpec keySpec = createKeySpec(key);
            byte[] bytes = plainText.getBytes("UTF-8");
            byte[] encrypted = encryptBytes(keySpec, zeroIv, bytes);
            // Example: 5 UTF-8 bytes pad to one 16-byte block, which Base64 encodes as 24
            // characters.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            logError("UnsupportedEncodingException: " + e);
            // Wraps the encoding failure so callers handle a single exception type.
            throw new GeneralSecurityException(e);
        }
    }

    public static byte[] encryptBytes(SecretKeySpec keySpec, byte[] iv, byte[] messageBytes)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
        return cipher.doFinal(messageBytes);
    }

    public static String decrypt(byte[] key, String encoded) throws GeneralSecurityException {
        try {
            SecretKeySpec keySpec = createKeySpec(key);
            // Malformed Base64 throws IllegalArgumentException, which is not caught here and so is
            // not turned into a GeneralSecurityException.
            byte[] encrypted = Base64.decode(encoded, Base64.NO_WRAP);
            byte[] decryptBytes = decryptBytes(keySpec, zeroIv, encrypted);
            return new String(decryptBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logError("UnsupportedEncodingException: " + e);
            throw new GeneralSecurityException(e);
        }
    }

    public static byte[] decryptBytes(SecretKeySpec keySpec, byte[] iv, byte[] messageBytes)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
        // A wrong key or damaged ciphertext can fail the padding check here with
        // BadPaddingException.
        return cipher.doFinal(messageBytes);
    }

    private static void logError(String message) {
    }
}
