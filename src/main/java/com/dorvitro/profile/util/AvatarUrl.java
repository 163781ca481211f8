/*
 * Builds a Gravatar avatar URI from an email address and a pixel size. buildAvatarUri trims and
 * lowercases the email and hashes it with sha256Hex, which passes the digest to toHex. If hashing
 * fails, the raw email goes into the path instead. The size is added as a query parameter only
 * when it is positive and not 80.
 */
package com.dorvitro.profile.util;

import android.net.Uri;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AvatarUrl {

    public static Uri buildAvatarUri(String email, int size) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://www.gravatar.com/avatar/");

        if (email != null) {
            String hashedEmail = sha256Hex(email.trim().toLowerCase(Locale.US));
            sb.append((hashedEmail != null) ? hashedEmail : email);
            // d=404 asks the service to answer with a 404 instead of a default image when no
            // avatar exists for the hash.
            sb.append("?d=404");
        }

        if ((size > 0) && (size != 80)) {
            // With no email, no "?" has been written yet, so the size must open the query string;
            // e.g. a null email and size 120 give ".../avatar/?s=120".
            sb.append((email != null) ? "&s=" : "?s=").append(size);
        }

        return Uri.parse(sb.toString());
    }

    private static String sha256Hex(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.reset();

            byte[] digest = messageDigest.digest(str.getBytes("UTF-8"));

            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            BaseLog.i(e.getMessage());
        } catch (Exception e) {
            BaseLog.i(e.getMessage() + " / " + str);
        }
        return null;
    }

    private static String toHex(byte[] digest) {
        if (digest == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (byte d : digest) {
            // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a zero-padded
            // byte; e.g. 0x0A becomes "10a" and then "0a".
            sb.append(Integer.toHexString((d & 0xFF) | 0x100).substring(1, 3));
        }
        return sb.toString();
    }

}
