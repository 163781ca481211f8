package com.pridalio.android.toastappbase.log;

/**
 * Log levels from the least to the most severe. Loggers compare ordinals and the remote config
 * selects a level by ordinal, so the order is part of the contract.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
