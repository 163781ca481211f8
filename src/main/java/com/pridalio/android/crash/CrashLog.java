/*
 * Crash log event that extends the generic log object with crash style, symbol method, dump data
 * and an optional session id as extra fields. CrashLogBuilder checks the required values and calls
 * the full constructor. Subclasses instead build a CrashLog with that builder, fixing some of its
 * values, and pass it to the copy constructor.
 */
package com.pridalio.android.crash;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.LogObject;

import java.util.Map;

/**
 * 크래시 로그 객체
 */
public class CrashLog extends LogObject {
    protected CrashLog(String type, LogLevel level, String message, String crashStyle, String symMethod,
                       String dumpData, String sessionId, String transactionId,
                       Map<String, Object> userFields) {
        // The common log fields go through LogObject's own builder, and the crash-specific values
        // are then added below as named fields.
        super(LogObject.newBuilder().setType(type)
                .setLevel(level)
                .setMessage(message)
                .setTransactionId(transactionId)
                .setUserFields(userFields).build());
        putField("CrashStyle", crashStyle);
        putField("SymMethod", symMethod);
        putField("dmpData", dumpData);

        // The session id field is written only when one exists, so a crash log without a session
        // carries no SessionID key.
        if (sessionId != null) {
            putField("SessionID", sessionId);
        }
    }

    /**
     * Used by subclasses to wrap a CrashLog already made by CrashLogBuilder, so the builder's
     * checks run before the subclass object exists.
     */
    protected CrashLog(CrashLog logEvent) {
        super(logEvent);
    }

    /**
     * 크래시 로그 객체를 생성하기 위한 빌더 클래스
     */
    public static final class CrashLogBuilder {
        /**
         * Each field stays null until its setter runs, and calling a setter twice keeps the last
         * value.
         */
        private String type;
        private LogLevel level;
        private String message;
        private String crashStyle;
        private String symbolMethod;
        private String dumpData;
        private String transactionId;
        private String sessionId;
        private Map<String, Object> userFields;

        public CrashLogBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public CrashLogBuilder setLevel(LogLevel level) {
            this.level = level;
            return this;
        }

        public CrashLogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CrashLogBuilder setCrashStyle(String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        public CrashLogBuilder setSymbolMethod(String symbolMethod) {
            this.symbolMethod = symbolMethod;
            return this;
        }

        public CrashLogBuilder setDumpData(String dumpData) {
            this.dumpData = dumpData;
            return this;
        }

        public CrashLogBuilder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public CrashLogBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public CrashLogBuilder setUserFields(Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * Checks type, message, crash style, symbol method and dump data for null or empty, and
         * level for null. Session id and transaction id are not checked, so either may be left
         * unset.
         */
        public CrashLog build() {
            com.pridalio.android.util.Preconditions.checkNotNullOrEmpty(type, "Log type cannot be null or empty.");
            com.pridalio.android.util.Preconditions.checkNotNull(level, "Log level cannot be null.");
            com.pridalio.android.util.Preconditions.checkNotNullOrEmpty(message, "Log message cannot be null or empty.");
            com.pridalio.android.util.Preconditions.checkNotNullOrEmpty(crashStyle, "Crash style cannot be null or empty.");
            com.pridalio.android.util.Preconditions.checkNotNullOrEmpty(symbolMethod, "Crash symbol method cannot be null or empty.");
            com.pridalio.android.util.Preconditions.checkNotNullOrEmpty(dumpData, "Crash dump data cannot be null or empty.");
            // userFields는 빈 값을 허용함.

            return new CrashLog(type, level, message, crashStyle, symbolMethod, dumpData, sessionId, transactionId, userFields);
        }
    }
}
