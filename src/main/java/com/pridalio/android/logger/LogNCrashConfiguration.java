package com.pridalio.android.logger;

/**
 * Configuration of the logging library: the app key the logs are sent under and whether crashes
 * are captured and sent.
 */
public final class LogNCrashConfiguration {
    final String appKey;
    final boolean crashReporterEnabled;

    private LogNCrashConfiguration(Builder builder) {
        this.appKey = builder.appKey;
        this.crashReporterEnabled = builder.crashReporterEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String appKey;
        private boolean crashReporterEnabled;

        private Builder() {
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setCrashReporterEnabled(boolean crashReporterEnabled) {
            this.crashReporterEnabled = crashReporterEnabled;
            return this;
        }

        public LogNCrashConfiguration build() {
            return new LogNCrashConfiguration(this);
        }
    }
}
