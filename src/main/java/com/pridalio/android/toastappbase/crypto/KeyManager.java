/*
 * Creates, wraps and unwraps the app's stored keys. The wrapping key is an AndroidKeyStore AES key
 * under the alias cipher_key on API 23 and later; on older devices it is built from the install
 * time and the device serial. encryptAndStore wraps bytes with a fresh random IV and saves a size
 * header, the IV and the ciphertext through SecureKeyPreferences, and decryptStored parses that
 * layout back. CryptoImpl checks for the alias, creates it if missing, then wraps and reads back
 * keys through these methods.
 */
package com.pridalio.android.toastappbase.crypto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class KeyManager {
    private static final ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

    private final Context context;

    public KeyManager(Context context) {
        this.context = context;
    }

    public boolean hasEncryptionKey()
            throws GeneralSecurityException {
        if (!supportsKeyStore()) {
            // Without keystore support there is no alias to lose, so the key counts as present.
            return true;
        }

        try {
            KeyStore keyStore = prepareKeyStore();
            return keyStore != null && keyStore.containsAlias("cipher_key");
        } catch (KeyStoreException e) {
            logError("containsEncryptionKey> KeyStoreException " + e);
            throw new GeneralSecurityException(e);
        }
    }

    public byte[] generateRandomKey() {
        // 64 random bytes, which CryptoImpl wraps through encryptRealmKey.
        return generateRandomBytes(64);
    }

    public byte[] generateRandomIv() {
        return generateRandomBytes(16);
    }

    public byte[] generateRandomBytes(int length) {
        byte[] keyBytes = new byte[length];
        SecureRandom random = new SecureRandom();
        random.nextBytes(keyBytes);
        return keyBytes;
    }

    public boolean supportsKeyStore() {
        // API 23 (M) is the first level with KeyGenParameterSpec and AndroidKeyStore AES keys.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void createKeyStoreKey()
            throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException,
            NoSuchProviderException {
        if (!supportsKeyStore()) {
            return;
        }

        // Block mode and padding must match the AES/CBC/PKCS7Padding transformation used in
        // encryptAndStore and decryptStored, or the keystore rejects the cipher init.
        final KeyGenParameterSpec keyGenParameterSpec =
                new KeyGenParameterSpec.Builder("cipher_key",
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build();
        final KeyGenerator keyGenerator = KeyGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_AES,
                        "AndroidKeyStore");
        keyGenerator.init(keyGenParameterSpec);
        // The key stays inside the keystore and is found later only by its alias.
        keyGenerator.generateKey();
    }

    public byte[] encryptRealmKey(final byte[] iv)
            throws GeneralSecurityException {
        // The iv argument is the value wrapped and saved under the realm entry; CryptoImpl passes
        // it 64 random bytes.
        return encryptAndStore(iv, "iv_and_encrypted_realm_key");
    }

    public byte[] encryptKey(final byte[] iv)
            throws GeneralSecurityException {
        // Wraps the given bytes under the main key entry; CryptoImpl passes 16 random bytes, which
        // later serve as its AES key.
        return encryptAndStore(iv, "iv_and_encrypted_key");
    }

    private SecretKey getSecretKey()
            throws GeneralSecurityException {
        try {
            SecretKey secretKey;
            if (supportsKeyStore()) {
                KeyStore keyStore = prepareKeyStore();
                // The keystore key has no password, hence the null; a missing alias yields null,
                // which makes the later cipher init fail.
                secretKey = keyStore != null ? (SecretKey) keyStore.getKey("cipher_key", null) : null;
            } else {
                // Key derived from device serial and install time, zero-padded to 32 bytes
                byte[] serial = getDeviceSerial(context).getBytes("UTF-8");
                long timestamp = getFirstInstallTime(context);
                // The serial must fit in the 24 bytes left after the 8-byte timestamp; a longer
                // one makes put throw BufferOverflowException.
                ByteBuffer buffer = ByteBuffer.allocate(32);
                buffer.putLong(timestamp);
                buffer.put(serial);
                secretKey = new SecretKeySpec(buffer.array(), "AES");
            }
            return secretKey;
        } catch (UnsupportedEncodingException e) {
            logError("getSecretKey> UnsupportedEncodingException: " + e);
            throw new GeneralSecurityException(e);
        }
    }

    private byte[] encryptAndStore(byte[] bytes, String key)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // No IV is passed, so the cipher chooses a random one, which is read back with getIV.
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
        byte[] encrypted = cipher.doFinal(bytes);
        byte[] iv = cipher.getIV();
        int ivSize = iv.length;
        // Integer.SIZE is 32 and counts bits, so the header reserves 32 bytes while putInt writes
        // only 4, and the last 28 bytes stay zero. Example: a 16-byte IV and a 32-byte ciphertext
        // give an 80-byte array holding 52 bytes of data.
        byte[] ivAndEncrypted = new byte[Integer.SIZE + ivSize + encrypted.length];

        ByteBuffer buffer = ByteBuffer.wrap(ivAndEncrypted);
        // The byte order must match decryptStored, which reads the size with the same order.
        buffer.order(byteOrder);
        buffer.putInt(ivSize);
        buffer.put(iv);
        buffer.put(encrypted);
        SecureKeyPreferences.saveBytes(context, ivAndEncrypted, key);
        return ivAndEncrypted;
    }

    public byte[] decryptStored(byte[] ivAndEncrypted)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        ByteBuffer buffer = ByteBuffer.wrap(ivAndEncrypted);
        buffer.order(byteOrder);
        int ivSize = buffer.getInt();
        byte[] iv = new byte[ivSize];
        // Subtracting the same 32 reserved bytes gives the exact ciphertext length, so the
        // trailing zero bytes are never read. Example: an 80-byte blob with a 16-byte IV yields 32
        // ciphertext bytes.
        byte[] encrypted = new byte[ivAndEncrypted.length - Integer.SIZE - ivSize];

        buffer.get(iv);
        buffer.get(encrypted);
        // If the wrapping key differs from the one encryptAndStore used, as after the alias is
        // recreated, doFinal can throw BadPaddingException or return wrong bytes.
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), new IvParameterSpec(iv));
        return cipher.doFinal(encrypted);
    }

    public byte[] loadEncryptedRealmKey() {
        return SecureKeyPreferences.loadBytes(context, "iv_and_encrypted_realm_key");
    }

    public byte[] getDecryptedRealmKey()
            throws GeneralSecurityException {
        byte[] encryptedKey = loadEncryptedRealmKey();
        // Its caller opens the database unencrypted on GeneralSecurityException, not on null.
        if (encryptedKey == null) {
            throw new GeneralSecurityException("The realm key is not stored.");
        }
        return decryptStored(encryptedKey);
    }

    public byte[] loadEncryptedKey() {
        return SecureKeyPreferences.loadBytes(context, "iv_and_encrypted_key");
    }

    public byte[] getDecryptedKey()
            throws GeneralSecurityException {
        byte[] encryptedKey = loadEncryptedKey();
        // Unlike the realm key, a missing entry yields null rather than an exception; CryptoImpl
        // then keeps a null key, and its encrypt and decrypt return null.
        return encryptedKey == null ? null : decryptStored(encryptedKey);
    }

    private KeyStore prepareKeyStore()
            throws GeneralSecurityException {
        if (!supportsKeyStore()) {
            return null;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) must run before any lookup; AndroidKeyStore needs no input stream.
            keyStore.load(null);
            return keyStore;
        } catch (IOException e) {
            logError("prepareKeyStore> IOException: " + e);
            throw new GeneralSecurityException(e);
        }
    }

    public static String getDeviceSerial(Context context) {
        try {
            // Read by reflection; any failure or an empty value falls back to ANDROID_ID.
            Field field = Build.class.getField("SERIAL");
            String serial = (String) field.get(null);
            if (!TextUtils.isEmpty(serial)) {
                return serial;
            }
        } catch (Exception ignored) {
        }

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static long getFirstInstallTime(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Callers receive -1 rather than an exception when the package lookup fails.
            return -1;
        }
    }

    private static void logError(String message) {
    }
}
