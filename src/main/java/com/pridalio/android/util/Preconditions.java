package com.pridalio.android.util;

public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Throws NullPointerException with the given message for a null reference.
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    /**
     * Throws IllegalArgumentException with the given message for a null or empty string.
     */
    public static String checkNotNullOrEmpty(String string, String errorMessage) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException(errorMessage);
        }
        return string;
    }
}
