/*
 * Builds a log from a builder's type, level, message, transaction id and user fields, or copies
 * another log. The transaction id is kept here, while everything else goes to the LogData base
 * through its setters and putAll.
 */
package com.pridalio.android.logger;

import java.util.Map;

/**
 * A log built by the logging library. The transaction id, when set, lets a sender match the
 * transfer result to the log.
 */
public class LogObject extends LogData {
    private String transactionId;

    private LogObject(Builder builder) {
        setLogType(builder.type);
        setLogLevel(builder.level);
        setLogMessage(builder.message);
        this.transactionId = builder.transactionId;
        // User fields are optional, and without them the log carries only type, level and message.
        if (builder.userFields != null) {
            putAll(builder.userFields);
        }
    }

    /**
     * Copies every value of the given log, its create time included.
     */
    protected LogObject(LogObject other) {
        // The base constructor copies LogData's values, and the transaction id is copied here
        // because it is private to this class.
        super(other);
        this.transactionId = other.transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String type;
        private LogLevel level;
        private String message;
        private String transactionId;
        private Map<String, Object> userFields;

        private Builder() {
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setLevel(LogLevel level) {
            this.level = level;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setUserFields(Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * Each call makes a new LogObject from the builder's current values, and unset values stay
         * null because nothing is checked here.
         */
        public LogObject build() {
            return new LogObject(this);
        }
    }
}
