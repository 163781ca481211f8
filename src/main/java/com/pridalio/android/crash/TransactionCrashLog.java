/*
 * Crash log that always carries a transaction id and level FATAL, so the sender can match a
 * transfer result back to the log by that id. Its builder checks the values the caller supplies.
 * The protected constructor then rebuilds them through CrashLogBuilder and hands the result to the
 * CrashLog copy constructor.
 */
package com.pridalio.android.crash;

import com.pridalio.android.logger.LogLevel;

import java.util.Map;

/**
 * 트랜잭션 ID를 가진 크래시 로그 객체
 *
 * TransactionId 기반으로 전송 성공 여부를 판단할 수 있습니다.
 */
public class TransactionCrashLog extends CrashLog {
    protected TransactionCrashLog(String type, String message, String crashStyle, String symMethod,
                                  String dumpData, String transactionId, String sessionId,
                                  Map<String, Object> userFields) {
        // Level is fixed to FATAL here, and the builder has no level setter. The CrashLogBuilder
        // checks run a second time on the same values and add the level check.
        super(new CrashLogBuilder().setType(type)
                .setLevel(LogLevel.FATAL)
                .setMessage(message)
                .setCrashStyle(crashStyle)
                .setSymbolMethod(symMethod)
                .setDumpData(dumpData)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build());
    }

    /**
     * 크래시 로그 객체를 생성하기 위한 빌더 클래스
     */
    public static final class TransactionCrashLogBuilder {
        /**
         * All fields start null, and type, message, crash style, symbol method, dump data and
         * transaction id must be set before build.
         */
        private String type;
        private String message;
        private String crashStyle;
        private String symbolMethod;
        private String dumpData;
        private String transactionId;
        private String sessionId;
        private Map<String, Object> userFields;

        /**
         * The sender passes CRASH or CRASH_FROM_INACTIVATED_STATE here, depending on session
         * state.
         */
        public TransactionCrashLogBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public TransactionCrashLogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public TransactionCrashLogBuilder setCrashStyle(String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        public TransactionCrashLogBuilder setSymbolMethod(String symbolMethod) {
            this.symbolMethod = symbolMethod;
            return this;
        }

        public TransactionCrashLogBuilder setDumpData(String dumpData) {
            this.dumpData = dumpData;
            return this;
        }

        public TransactionCrashLogBuilder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /**
         * A null session id is allowed and leaves the SessionID field off the log.
         */
        public TransactionCrashLogBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public TransactionCrashLogBuilder setUserFields(Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * Checks six values for null or empty. Unlike CrashLogBuilder, it requires a transaction
         * id, which the sender compares against its pending id.
         */
        public TransactionCrashLog build() {
            com.pridalio.android.util.Preconditions.checkNotNullOrEmpty(type, "Log type cannot be null or empty.");
            com.pridalio.android.util.Preconditions.checkNotNullOrEmpty(message, "Log message cannot be null or empty.");
            com.pridalio.android.util.Preconditions.checkNotNullOrEmpty(crashStyle, "Crash style cannot be null or empty.");
            com.pridalio.android.util.Preconditions.checkNotNullOrEmpty(symbolMethod, "Crash symbol method cannot be null or empty.");
            com.pridalio.android.util.Preconditions.checkNotNullOrEmpty(dumpData, "Crash dump data cannot be null or empty.");
            com.pridalio.android.util.Preconditions.checkNotNullOrEmpty(transactionId, "Transaction ID cannot be null or empty.");
            // sessionId, userFields는 빈 값을 허용함.

            return new TransactionCrashLog(type, message, crashStyle, symbolMethod, dumpData, transactionId, sessionId, userFields);
        }
    }
}
