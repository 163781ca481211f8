package com.pridalio.android.push;

/**
 * Holder of the agreement builder as the app calls it.
 */
public final class g {
    private g() {
    }

    /**
     * new a_2(notifications).bR(advertisements).bS(nightAdvertisements).AA() builds the
     * PushSettings.
     */
    public static final class a_2 {
        private final PushSettings.Builder builder;

        public a_2(boolean allowNotifications) {
            builder = PushSettings.newBuilder(allowNotifications);
        }

        public a_2 bR(boolean allowAdvertisements) {
            builder.setAllowAdvertisements(allowAdvertisements);
            return this;
        }

        public a_2 bS(boolean allowNightAdvertisements) {
            builder.setAllowNightAdvertisements(allowNightAdvertisements);
            return this;
        }

        public PushSettings AA() {
            return builder.build();
        }
    }
}
