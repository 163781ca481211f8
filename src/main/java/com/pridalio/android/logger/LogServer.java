package com.pridalio.android.logger;

/**
 * Collection endpoint of the log server, as a path under its host.
 */
public enum LogServer {
    DEFAULT("v2/log");

    final String path;

    LogServer(String path) {
        this.path = path;
    }
}
