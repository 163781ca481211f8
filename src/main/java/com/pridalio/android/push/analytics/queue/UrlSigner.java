package com.pridalio.android.push.analytics.queue;

import android.net.Uri;

import com.pridalio.android.hash.MessageDigester;

import java.security.NoSuchAlgorithmException;

/**
 * Adds a "timestamp" (milliseconds) and a "signature" query parameter to a URL: the SHA-256 hex of
 * the path, a newline and the timestamp. If SHA-256 is unavailable the URL is returned unsigned.
 */
public final class UrlSigner {
    private UrlSigner() {
    }

    public static String sign(String url) {
        Uri uri = Uri.parse(url);
        String timestamp = String.valueOf(System.currentTimeMillis());
        try {
            String signature = new MessageDigester("SHA-256")
                    .digestString(uri.getEncodedPath() + "\n" + timestamp)
                    .toString();
            return uri.buildUpon()
                    .appendQueryParameter("timestamp", timestamp)
                    .appendQueryParameter("signature", signature)
                    .build().toString();
        } catch (NoSuchAlgorithmException e) {
            return url;
        }
    }
}
