/*
 * Hashes bytes or strings with a named JCA algorithm and returns a DigestValue whose toString
 * gives the hex form. A new MessageDigest is obtained on each call, so one MessageDigester holds
 * no digest state between calls. An unknown algorithm name throws NoSuchAlgorithmException when a
 * digest is taken, not when the object is built.
 */
package com.pridalio.android.hash;

import com.pridalio.android.util.ByteUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigester {

    public static class DigestValue {

        private final byte[] bytes;

        private DigestValue(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public String toString() {
            return ByteUtils.toHexString(bytes);
        }

    }

    private final String algorithm;

    public MessageDigester(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * String.getBytes uses the platform default charset, which is UTF-8 on Android.
     */
    public DigestValue digestString(String content) throws NoSuchAlgorithmException {
        return digest(content.getBytes());
    }

    public DigestValue digest(byte[] content) throws NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance(algorithm);
        digester.update(content);
        return new DigestValue(digester.digest());
    }

    public static MessageDigester createMd5() {
        return new MessageDigester("MD5");
    }

}
