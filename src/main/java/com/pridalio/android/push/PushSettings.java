/*
 * Immutable agreement flags for a push token, created through Builder. The notification agreement
 * is fixed when the builder is made, while the two advertisement flags default to false and have
 * optional setters. The is...Agreement getters return the same fields as the isAllow... getters,
 * under names matching the server's keys.
 */
package com.pridalio.android.push;

/**
 * The user's agreements for a push token: notifications, advertisements, and advertisements at
 * night.
 */
public class PushSettings {
    private final boolean allowNotifications;
    private final boolean allowAdvertisements;
    /**
     * Stored independently of the advertisement flag, since nothing here requires advertisements
     * to be allowed for night advertisements.
     */
    private final boolean allowNightAdvertisements;

    private PushSettings(Builder builder) {
        this.allowNotifications = builder.allowNotifications;
        this.allowAdvertisements = builder.allowAdvertisements;
        this.allowNightAdvertisements = builder.allowNightAdvertisements;
    }

    /**
     * The notification flag is required up front, so every settings object states it explicitly.
     */
    public static Builder newBuilder(boolean allowNotifications) {
        return new Builder(allowNotifications);
    }

    /**
     * Notifications allowed, advertisements of either kind not.
     */
    public static PushSettings getDefault() {
        return newBuilder(true).build();
    }

    public boolean isAllowNotifications() {
        return allowNotifications;
    }

    public boolean isAllowAdvertisements() {
        return allowAdvertisements;
    }

    public boolean isAllowNightAdvertisements() {
        return allowNightAdvertisements;
    }

    public boolean isNotificationAgreement() {
        return allowNotifications;
    }

    public boolean isAdAgreement() {
        return allowAdvertisements;
    }

    public boolean isNightAdAgreement() {
        return allowNightAdvertisements;
    }

    public static class Builder {
        private final boolean allowNotifications;
        private boolean allowAdvertisements;
        private boolean allowNightAdvertisements;

        /**
         * Package-private, so outside code gets a builder only through newBuilder.
         */
        Builder(boolean allowNotifications) {
            this.allowNotifications = allowNotifications;
        }

        public Builder setAllowAdvertisements(boolean allowAdvertisements) {
            this.allowAdvertisements = allowAdvertisements;
            return this;
        }

        public Builder setAllowNightAdvertisements(boolean allowNightAdvertisements) {
            this.allowNightAdvertisements = allowNightAdvertisements;
            return this;
        }

        public PushSettings build() {
            return new PushSettings(this);
        }
    }
}
