/*
 * Catches a log when one with the same type, level and message was seen within a recent time
 * window. It keeps LogEntry records in a list sorted by creation time. Each call first removes
 * entries older than now minus the window from the front. It then checks the new entry's hash
 * against those left, and records it if no match is found, dropping the oldest entry when the list
 * is full. The defaults are 2048 entries and a 2000 ms window.
 */
package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DuplicateLogFilter extends LogFilter {

    private final List<LogEntry> entries;
    private final int maxSize;
    private long windowMillis;

    DuplicateLogFilter(int maxSize, long windowMillis, boolean enabled) {
        super("DuplicateLogFilter", enabled);

        this.entries = new ArrayList<>();
        this.maxSize = maxSize;
        this.windowMillis = windowMillis;
    }

    public DuplicateLogFilter(boolean enabled) {
        this(2048, 2000, enabled);
    }

    public void setWindow(long windowMillis) {
        this.windowMillis = windowMillis;
    }

    @Override
    public int filter(LogData logData) {
        if (!isEnabled()) {
            // Filtering disabled.
            return 0;
        }

        final String logType = logData.getLogType();
        final LogLevel logLevel = logData.getLogLevel();
        final String logMessage = logData.getLogMessage();
        final long logCreateTime = logData.getCreateTime();
        // A log missing its type, level or message, or with a create time of 0, is passed through
        // (0) and is not recorded, so it never counts as a duplicate.
        if (null == logType
          || null == logLevel
          || null == logMessage
          || 0 == logCreateTime) {
            return 0;
        }

        final long now = System.currentTimeMillis();

        // Remove old entries.
        for (Iterator<LogEntry> iterator = entries.iterator(); iterator.hasNext();) {
            LogEntry entry = iterator.next();
            // The loop stops at the first entry still inside the window, which relies on the list
            // being sorted in ascending order. Example: with now = 10000 and a 2000 ms window,
            // entries at 7500 and 8500 lead to 7500 being removed and the loop stopping at 8500.
            if (entry.getCreateTime() < now - windowMillis) {
                iterator.remove();
            } else {
                break;
            }
        }

        LogEntry newEntry;
        try {
            newEntry = new LogEntry(logType, logLevel, logMessage, logCreateTime);
        } catch (NoSuchAlgorithmException e) {
            // The MD5 hash algorithm is not available.
            return 0;
        }
        // contains uses LogEntry.equals, which compares only the hash, so the creation time plays
        // no part. A duplicate is not added, so it does not extend the window.
        if (entries.contains(newEntry)) {
            // Duplicated log entry.
            return 1;
        }

        if (entries.size() >= maxSize) {
            // Maximum size is exceeded, discard the first oldest entry.
            entries.remove(0);
        }
        entries.add(newEntry);

        // Sort entries sequentially by create time as ascending.
        Collections.sort(entries, new Comparator<LogEntry>() {
            @Override
            public int compare(LogEntry o1, LogEntry o2) {
                return o1.compareCreateTime(o2);
            }
        });

        return 0;
    }

    @Override
    public String toString() {
        return entries.toString();
    }

}
