/*
 * Sends each message to the Android debug log and appends it as a tag-prefixed line to one static
 * in-memory buffer, which is guarded by synchronized.
 */
package com.pridalio.architecture.v2;

import android.util.Log;

/**
 * Custom internal logger.
 */
public class Logger2 {

    private static final StringBuilder buffer = new StringBuilder();
    private static int maxBufferLength = 10000;

    public static synchronized void log(String tag, String message) {
        Log.d(tag, message);
        String fullMessage = String.format("%s :: %s", tag, message);
        buffer.append(fullMessage);
        buffer.append("\n");
        int totalBufferLength = buffer.length();
        int bufferLength = buffer.length();
        // Keep only the most recent characters in the buffer
        if (bufferLength > maxBufferLength) {
            // Trims from the front: at 10030 characters, the first 30 are deleted, leaving the
            // last 10000.
            buffer.delete(0, totalBufferLength - maxBufferLength);
        }
    }
}
