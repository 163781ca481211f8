package com.pridalio.android.logger;

/**
 * Log levels as the logging library's entry builder takes them.
 */
public enum c_2 {
    Zo(LogLevel.DEBUG),
    Zp(LogLevel.INFO),
    Zq(LogLevel.WARN),
    Zr(LogLevel.ERROR),
    Zs(LogLevel.FATAL);

    final LogLevel level;

    c_2(LogLevel level) {
        this.level = level;
    }
}
