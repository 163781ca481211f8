/*
 * Holds one crash's message, crash style, symbol method and raw dump bytes. The nested builder's
 * setters chain, and its build call hands the builder to the private constructor. That constructor
 * validates all four values before copying them into final fields.
 */
package com.pridalio.android.crash;

import com.pridalio.android.util.Preconditions;

/**
 * 크래시 발생 조사에 필요한 데이터.
 */
public class CrashData {
    private final String message;
    private final String crashStyle;
    private final String symbolMethod;
    private final byte[] dump;

    /**
     * Validation runs here rather than in the setters, so the builder may hold nulls until build
     * is called.
     */
    private CrashData(CrashDataBuilder builder) {
        Preconditions.checkNotNullOrEmpty(builder.message, "Crash message cannot be null or empty.");
        Preconditions.checkNotNullOrEmpty(builder.crashStyle, "Crash style cannot be null or empty.");
        Preconditions.checkNotNull(builder.symbolMethod, "Crash symbol method cannot be null or empty.");
        Preconditions.checkNotNull(builder.dump, "Dump cannot be null.");

        this.message = builder.message;
        this.crashStyle = builder.crashStyle;
        this.symbolMethod = builder.symbolMethod;
        this.dump = builder.dump;
    }

    public String getMessage() {
        return message;
    }

    public String getCrashStyle() {
        return crashStyle;
    }

    public String getSymbolMethod() {
        return symbolMethod;
    }

    /**
     * Returns the same array the builder received, with no copy made, so a change made by any
     * holder is seen by all.
     */
    public byte[] getDump() {
        return dump;
    }

    public static CrashDataBuilder newBuilder() {
        return new CrashDataBuilder();
    }

    /**
     * Instances come only from newBuilder because the constructor is private.
     */
    public static class CrashDataBuilder {
        public String message;
        private String crashStyle;
        private String symbolMethod;
        private byte[] dump;

        private CrashDataBuilder() {
        }

        public CrashDataBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CrashDataBuilder setCrashStyle(String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        public CrashDataBuilder setSymbolMethod(String symbolMethod) {
            this.symbolMethod = symbolMethod;
            return this;
        }

        public CrashDataBuilder setDump(byte[] dump) {
            this.dump = dump;
            return this;
        }

        public CrashData build() {
            return new CrashData(this);
        }
    }
}
