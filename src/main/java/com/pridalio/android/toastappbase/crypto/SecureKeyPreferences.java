/*
 * Saves byte arrays as Base64 strings in the private preferences file secure_key, which holds the
 * wrapped keys. Writes use apply, so they are visible in memory at once and reach disk later.
 */
package com.pridalio.android.toastappbase.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

class SecureKeyPreferences {
    public static void saveBytes(Context context, byte[] bytes, String key) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Null bytes encode to null, and putString with a null value removes the entry.
        editor.putString(key, SecureKeyPreferences.encode(bytes));
        editor.apply();
    }

    public static byte[] loadBytes(Context context, String key) {
        byte[] bytes = null;
        // A missing entry returns null; DEFAULT decoding also accepts the NO_WRAP strings written
        // above.
        String encoded = getPreferences(context).getString(key, null);
        if (encoded != null) {
            bytes = decode(encoded);
        }
        return bytes;
    }

    private static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        return Base64.decode(encoded, Base64.DEFAULT);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("secure_key", Context.MODE_PRIVATE);
    }

    public static void clearKeys(Context context) {
        // Removes every entry in this file, including both wrapped keys.
        getPreferences(context).edit().clear().apply();
    }
}
