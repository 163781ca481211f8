/*
 * Builds a Gravatar avatar URI from an email. The trimmed, lower-cased address is hashed with SHA
 * and hex-encoded into the path, and a size query is added only for sizes other than the default
 * 80.
 */
package com.dorvitro.messenger.util.image;

import android.net.Uri;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class GravatarUrl {

    public static Uri gravatarUri(String email) {
        return gravatarUriWithSize(email, 80);
    }

    public static Uri gravatarUriWithSize(String email, int size) {
        StringBuilder url = new StringBuilder();
        url.append("http://www.gravatar.com/avatar/");

        if (email != null) {
            String hexEmail = sha1Hex(email.trim().toLowerCase(Locale.US));
            // If hashing fails, sha1Hex returns null and the raw email goes into the path instead.
            url.append(hexEmail != null ? hexEmail : email);
            url.append("?d=404");
        }

        // A size of 80 or a non-positive size adds no s parameter, so gravatarUri(email) matches
        // gravatarUriWithSize(email, 80).
        if (size > 0 && size != 80) {
            url.append("&s=");
            url.append(size);
        }

        return Uri.parse(url.toString());
    }

    private static String sha1Hex(final String string) {
        try {
            MessageDigest crp = MessageDigest.getInstance("SHA");
            crp.reset();
            return toHex(crp.digest(string.getBytes("UTF-8")));

        } catch (NoSuchAlgorithmException e) {
            BaseLog.i(e.getMessage());
        } catch (Exception e) {
            BaseLog.i(e.getMessage() + " / " + string);
        }

        return null;
    }

    private static String toHex(final byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        final StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // OR-ing with 0x100 forces three hex digits, and characters 1 to 3 keep the last two.
            // Byte 0x0A gives "10a" and then "0a", which pads each byte to two digits.
            hex.append(Integer.toHexString((b & 0xFF) | 0x100), 1, 3);
        }

        return hex.toString();
    }
}
