/*
 * Handled crash log with fixed values: type HANDLED, level FATAL, style android-java and symbol
 * method proguard. Its builder takes only message, dump data, session id and user fields. The
 * private constructor passes these through CrashLogBuilder to the CrashLog copy constructor.
 */
package com.pridalio.android.crash;

import com.pridalio.android.logger.LogLevel;

import java.util.Map;

/**
 * proguard 심볼 방식의 HANDLED 타입 크래시 로그 객체
 */
public class ProguardCrashLog extends CrashLog {
    private ProguardCrashLog(String message, String dumpData, String sessionId, Map<String, Object> userFields) {
        // No transaction id is set here, so CrashSender's match on transaction id never applies to
        // this log.
        super(new CrashLogBuilder().setType("HANDLED")
                .setLevel(LogLevel.FATAL)
                .setMessage(message)
                .setCrashStyle("android-java")
                .setSymbolMethod("proguard")
                .setDumpData(dumpData)
                .setSessionId(sessionId)
                .setUserFields(userFields)
                .build());
    }

    /**
     * 크래시 로그 객체를 생성하기 위한 빌더 클래스
     */
    public static final class ProguardCrashLogBuilder {
        private String message;
        private String dumpData;
        private String sessionId;
        private Map<String, Object> userFields;

        public ProguardCrashLogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ProguardCrashLogBuilder setDumpData(String dumpData) {
            this.dumpData = dumpData;
            return this;
        }

        public ProguardCrashLogBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public ProguardCrashLogBuilder setUserFields(Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * Only message and dump data are checked here, because the fixed values go through
         * CrashLogBuilder's own checks when the constructor runs.
         */
        public ProguardCrashLog build() {
            com.pridalio.android.util.Preconditions.checkNotNullOrEmpty(message, "Log message cannot be null or empty.");
            com.pridalio.android.util.Preconditions.checkNotNullOrEmpty(dumpData, "Crash dump data cannot be null or empty.");
            // sessionId, userFields는 빈 값을 허용함.

            return new ProguardCrashLog(message, dumpData, sessionId, userFields);
        }
    }
}
