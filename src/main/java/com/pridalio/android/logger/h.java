package com.pridalio.android.logger;

/**
 * Configuration of the logging library: the app key the logs are sent under and whether crashes
 * are captured and sent.
 */
public final class h {
    final String appKey;
    final boolean crashReporterEnabled;

    private h(Builder builder) {
        this.appKey = builder.appKey;
        this.crashReporterEnabled = builder.crashReporterEnabled;
    }

    public static Builder yX() {
        return new Builder();
    }

    public static final class Builder {
        private String appKey;
        private boolean crashReporterEnabled;

        private Builder() {
        }

        public Builder hV(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder bO(boolean crashReporterEnabled) {
            this.crashReporterEnabled = crashReporterEnabled;
            return this;
        }

        public h yY() {
            return new h(this);
        }
    }
}
