package com.pridalio.android.logger;

/**
 * Builds a log entry for the logging library: type, level and message.
 */
public final class b_2 {
    private final LogObject.Builder builder = LogObject.newBuilder();

    private b_2() {
    }

    public static b_2 yN() {
        return new b_2();
    }

    public b_2 hO(String type) {
        builder.setType(type);
        return this;
    }

    public b_2 c(c_2 level) {
        builder.setLevel(level.level);
        return this;
    }

    public b_2 hP(String message) {
        builder.setMessage(message);
        return this;
    }

    public LogObject yO() {
        return builder.build();
    }
}
