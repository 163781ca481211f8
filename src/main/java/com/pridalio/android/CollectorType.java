package com.pridalio.android;

/**
 * Service zone of the SDK's servers. ALPHA and BETA select their own hosts; DEFAULT is the real
 * one.
 */
public enum CollectorType {
    ALPHA,
    BETA,
    DEFAULT;

    /**
     * Matches a constant by name, ignoring case. A null or unknown name gives the fallback.
     */
    public static CollectorType from(String name, CollectorType fallback) {
        if (name != null) {
            for (CollectorType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return fallback;
    }

    public static CollectorType from(String name) {
        return from(name, DEFAULT);
    }
}
