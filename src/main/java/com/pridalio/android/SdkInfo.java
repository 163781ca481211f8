package com.pridalio.android;

/**
 * Version of the SDK, reported to its servers.
 */
public final class SdkInfo {
    private static final String VERSION = "0.23.0";

    private SdkInfo() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
