package com.pridalio.android.logger;

/**
 * Levels of a log, from the least to the most severe; the declaration order is the severity
 * order.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL;

    /**
     * True when this level is less severe than the other one.
     */
    public boolean isLessThan(LogLevel other) {
        return ordinal() < other.ordinal();
    }
}
