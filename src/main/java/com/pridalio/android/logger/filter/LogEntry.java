/*
 * Records a seen log as the MD5 hex of its type, level and message joined together, plus the log's
 * creation time. equals compares only the hash, while compareTo and compareCreateTime order
 * entries by time alone.
 */
package com.pridalio.android.logger.filter;

import com.pridalio.android.hash.MessageDigester;
import com.pridalio.android.logger.LogLevel;

import java.security.NoSuchAlgorithmException;

class LogEntry implements Comparable<LogEntry> {

    @Override
    public int compareTo(LogEntry another) {
        return this.compareCreateTime(another);
    }

    private final String hash;
    private final long createTime;

    LogEntry(String logType, LogLevel logLevel, String logMessage, long createTime) throws NoSuchAlgorithmException {
        // The three parts are joined with no separator, and LogLevel supplies its string form,
        // before the result is hashed.
        final String contents = logType + logLevel + logMessage;
        this.hash = MessageDigester.createMd5().digestString(contents).toString();
        this.createTime = createTime;
    }

    private String getHash() {
        return hash;
    }

    long getCreateTime() {
        return createTime;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int prefix = 1;
        prefix = prefix * prime + hash.hashCode();
        prefix = prefix * prime + Long.valueOf(createTime).hashCode();
        return prefix;
    }

    @Override
    public boolean equals(Object obj) {
        // Checks null first, then the exact class, then identity, and finally compares the hash
        // strings.
        if (null == obj) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        final LogEntry another = (LogEntry) obj;
        return this.hash.equals(another.getHash());
    }

    /**
     * Returns -1, 0 or 1 by creation time. DuplicateLogFilter's sort uses it to keep its entries
     * in ascending order.
     */
    public int compareCreateTime(LogEntry another) {
        if (this.createTime < another.getCreateTime()) {
            return -1;
        }
        if (this.createTime > another.getCreateTime()) {
            return 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        final String format = "{\n" +
          "\thashMd5= %s\n" +
          "\tcreateTime= %s\n" +
          "}";
        return String.format(format, hash, createTime);
    }

}
