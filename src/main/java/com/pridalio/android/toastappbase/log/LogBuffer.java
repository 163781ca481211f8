/*
 * Holds recent log lines in one string, cutting each line to a maximum length and dropping the
 * oldest text once the total exceeds a limit.
 */
package com.pridalio.android.toastappbase.log;

import android.text.TextUtils;

class LogBuffer {
    private final StringBuilder buffer;

    LogBuffer() {
        buffer = new StringBuilder();
    }

    private String truncateLine(String line, int lineMax) {
        String lnSign = "\n";
        // Output is at most lineMax characters including the newline. A 1500-character line with
        // lineMax 1000 becomes 999 characters plus "\n".
        if (line.length() >= lineMax) {
            return line.substring(0, lineMax - 1) + lnSign;
        }
        return line + lnSign;
    }

    public synchronized String getContent() {
        return buffer.toString();
    }

    public synchronized void append(String log, int singleLogMaxSize, int totalLogsMaxSize) {
        if (TextUtils.isEmpty(log)) {
            return;
        }

        String truncatedLine = truncateLine(log, singleLogMaxSize);
        buffer.append(truncatedLine);

        // 전체 크기를 넘으면 오래된 앞부분을 잘라냅니다.
        if (buffer.length() > totalLogsMaxSize) {
            // The trim can cut through the middle of a line. A length of 10500 with a limit of
            // 10000 deletes the first 500 characters.
            int start = buffer.length() - totalLogsMaxSize;
            buffer.delete(0, start);
        }
    }
}
