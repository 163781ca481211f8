/*
 * Forwards log calls to the LogNCrash library and keeps a rolling text buffer of recent logs for
 * crash reports. Each level method formats the message once, then passes it to sendToLibrary,
 * which filters by sendLogLevel, and to appendToBuffer, which filters by crashTrackingMinLevel.
 * With the defaults, DEBUG is buffered but not sent. initLibrary must run first: it initializes
 * LogNCrash and chains a default uncaught-exception handler. On a crash, that handler sends the
 * buffer plus the stack trace before passing the crash on. Level and size settings are static, so
 * every instance shares them.
 */
package com.pridalio.android.toastappbase.log;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.logger.LogNCrash;
import com.pridalio.android.logger.LogNCrashConfiguration;
import com.pridalio.android.logger.LogObject;
import com.pridalio.android.toastappbase.util.BaseUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

class LibraryLogger implements Logger {
    /**
     * Static thresholds and sizes are shared by every LibraryLogger, so a setter called through
     * one logger changes the filtering of all of them.
     */
    private static LogLevel sendLogLevel = LogLevel.WARN;
    private static LogLevel crashTrackingMinLevel = LogLevel.DEBUG;
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static int totalLogsMaxSize = 10000;
    private static int singleLogMaxSize = 1000;

    /**
     * Each logger has its own buffer; it is never cleared after a crash log is sent.
     */
    private final LogBuffer logBuffer = new LogBuffer();

    private void installCrashHandler() {
        // Guarded by the static previousHandler so that later instances do not wrap the handler
        // again.
        if (previousHandler == null) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handleUncaughtException(t, e));
        }
    }

    /**
     * VERBOSE and DEBUG both become library DEBUG, and any level not listed falls to FATAL.
     */
    private com.pridalio.android.logger.LogLevel toLibraryLevel(LogLevel level) {
        com.pridalio.android.logger.LogLevel libLevel;
        switch (level) {
            case VERBOSE:
            case DEBUG:
                libLevel = com.pridalio.android.logger.LogLevel.DEBUG;
                break;
            case INFO:
                libLevel = com.pridalio.android.logger.LogLevel.INFO;
                break;
            case WARN:
                libLevel = com.pridalio.android.logger.LogLevel.WARN;
                break;
            case ERROR:
                libLevel = com.pridalio.android.logger.LogLevel.ERROR;
                break;
            default:
                libLevel = com.pridalio.android.logger.LogLevel.FATAL;
                break;
        }
        return libLevel;
    }

    /**
     * Produces month-day hour:minute:second.millis with a trailing space, so formatMessage can
     * append the tag directly after it.
     */
    private String currentTimestamp() {
        Date current = new Date();
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS ", Locale.KOREA).format(current);
    }

    private void fetchAdId(Application application) {
        // LogNCrash::setUserId is handed to BaseUtil.getAdId as the callback for the ad ID.
        BaseUtil.getAdId(application, LogNCrash::setUserId);
    }

    private void appendToBuffer(LogLevel level, String message) {
        if (crashTrackingMinLevel == null || level == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The comparison uses LogLevel declaration order, so a level is kept only when it is
        // declared at or after the minimum.
        if (level.ordinal() < crashTrackingMinLevel.ordinal()) {
            return;
        }
        logBuffer.append(message, singleLogMaxSize, totalLogsMaxSize);
    }

    private void sendToLibrary(Object logType, LogLevel level, String message) {
        if (level == null || sendLogLevel == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Only the literal "CRASH_DEBUG" skips the level filter, and a LogType enum never equals
        // that string. The type is sent as String.valueOf, so an enum arrives as its name, e.g.
        // "ANALYTICS_LOG".
        if (!logType.equals("CRASH_DEBUG") && level.ordinal() < sendLogLevel.ordinal()) {
            return;
        }
        com.pridalio.android.logger.LogLevel libLevel = toLibraryLevel(level);
        LogNCrash.log(LogObject.newBuilder().setType(String.valueOf(logType)).setLevel(libLevel).setMessage(message).build());
    }

    private void handleUncaughtException(Thread thread, Throwable throwable) {
        // The buffer is flushed before the crash is passed on, since the previous handler may end
        // the process.
        sendCrashTrackingLog(throwable);
        previousHandler.uncaughtException(thread, throwable);
    }

    private String formatMessage(String tag, String message) {
        // Messages from BaseLog already carry its caller prefix. Tag "Main" with message "hi"
        // gives the timestamp followed by "Main hi".
        return new StringBuilder(currentTimestamp()).append(tag).append(" ").append(message).toString();
    }

    /**
     * <p>LogNCrash 연동 및 기본세팅을 합니다.</p>
     * <blockquote>
     *  appKey로 초기화하고 Crash 핸들러를 등록합니다.<br>
     *  isEnabledAutoTrackings가 true이면 광고 ID를 User ID로 설정합니다.
     * </blockquote>
     *
     * @param application           호출 Application
     * @param appKey                발급받은 App Key
     * @param isEnabledAutoTrackings 광고 ID를 User ID로 설정할지 여부
     */
    public void initLibrary(Application application, String appKey, boolean isEnabledAutoTrackings) {
        LogNCrash.initialize(application, LogNCrashConfiguration.newBuilder()
                .setAppKey(appKey)
                .setCrashReporterEnabled(true)
                .build());

        // The crash handler is installed whether or not ad tracking is on.
        if (isEnabledAutoTrackings) {
            fetchAdId(application);
        }
        installCrashHandler();
    }

    @Override
    public void d(LogType logType, String tag, String msg) {
        String formattedMsg = formatMessage(tag, msg);
        sendToLibrary(logType, LogLevel.DEBUG, formattedMsg);
        // Buffering ignores sendLogLevel, so logs filtered out of sending are still kept for crash
        // reports.
        appendToBuffer(LogLevel.DEBUG, formattedMsg);
    }

    /**
     * The caller's logType is replaced by ANALYTICS_LOG before delegating.
     */
    @SuppressWarnings(value = "unused")
    @Override
    public void d(LogType logType, String tag, String msg, Object... extraData) {
        // extraData is ignored.
        d(Logger.LogType.ANALYTICS_LOG, tag, msg);
    }

    @Override
    public void e(LogType logType, String tag, String msg) {
        String formattedMsg = formatMessage(tag, msg);
        sendToLibrary(logType, LogLevel.ERROR, formattedMsg);
        appendToBuffer(LogLevel.ERROR, formattedMsg);
    }

    @SuppressWarnings(value = "unused")
    @Override
    public void e(LogType logType, String tag, String msg, Object... extraData) {
        // extraData is ignored.
        e(Logger.LogType.ANALYTICS_LOG, tag, msg);
    }

    @Override
    public void i(LogType logType, String tag, String msg) {
        String formattedMsg = formatMessage(tag, msg);
        sendToLibrary(logType, LogLevel.INFO, formattedMsg);
        appendToBuffer(LogLevel.INFO, formattedMsg);
    }

    @SuppressWarnings(value = "unused")
    @Override
    public void i(LogType logType, String tag, String msg, Object... extraData) {
        // extraData is ignored.
        i(Logger.LogType.ANALYTICS_LOG, tag, msg);
    }

    @Override
    public void sendCrashTrackingLog(Throwable throwable) {
        StringBuilder logCollector = new StringBuilder(logBuffer.getContent());
        if (throwable != null) {
            logCollector.append("\n");
            logCollector.append(Log.getStackTraceString(throwable));
        }
        // This is empty only when the buffer is empty and the throwable is null. In that case
        // nothing is sent.
        if (!TextUtils.isEmpty(logCollector)) {
            // Sent as CRASH_DEBUG so the crash dump bypasses sendLogLevel. It is still dropped if
            // sendLogLevel is null.
            sendToLibrary("CRASH_DEBUG", LogLevel.DEBUG, logCollector.toString());
        }
    }

    @Override
    public void sendHandledExceptionLog(String message, Throwable throwable, Map<String, Object> map) {
        // Passed straight to LogNCrash with no level filter and no buffering. BaseLog passes a
        // null map from its two-argument overload.
        LogNCrash.sendHandledException(message, throwable, map);
    }

    @Override
    public void setCrashDataAdapter(CrashDataAdapter crashDataAdapter) {
        // A null adapter clears the fields provider instead of registering one.
        if (crashDataAdapter == null) {
            LogNCrash.setUserFieldsProvider(null);
            return;
        }
        LogNCrash.setUserFieldsProvider(crashDataAdapter::getUserFields);
    }

    @Override
    public void setCrashTrackingLogSize(int singleLogMaxSize, int totalLogsMaxSize) {
        // Single log size cannot be bigger than total log size.
        if (singleLogMaxSize <= 0 || totalLogsMaxSize <= 0 || singleLogMaxSize > totalLogsMaxSize) {
            // On rejection the previous sizes stay in force. For example, (2000, 1000) is refused
            // because the single size exceeds the total.
            String tag = "LogNCrash";
            String msgFormat = "setCrashTrackingLogSize(%d, %d) FAIL.\n" +
                    "singleLogMaxSize cannot be bigger than totalLogsMaxSize.\n" +
                    "original values(%d, %d) remain.";
            Log.w(tag, String.format(Locale.US, msgFormat,
                    singleLogMaxSize, totalLogsMaxSize, LibraryLogger.singleLogMaxSize, LibraryLogger.totalLogsMaxSize));
            return;
        }
        LibraryLogger.singleLogMaxSize = singleLogMaxSize;
        LibraryLogger.totalLogsMaxSize = totalLogsMaxSize;
    }

    @Override
    public void setCrashTrackingMinLogLevel(LogLevel logLevel) {
        // A null level turns buffering off, because appendToBuffer returns early on null.
        crashTrackingMinLevel = logLevel;
    }

    @Override
    public void setSendLogLevel(LogLevel logLevel) {
        // A null level stops all sending, including crash dumps, because sendToLibrary checks for
        // null first.
        sendLogLevel = logLevel;
    }

    @Override
    public void setUserField(String key, Object value) {
        LogNCrash.setUserField(key, value);
    }

    @Override
    public void v(LogType logType, String tag, String msg) {
        String formattedMsg = formatMessage(tag, msg);
        sendToLibrary(logType, LogLevel.VERBOSE, formattedMsg);
        appendToBuffer(LogLevel.VERBOSE, formattedMsg);
    }

    @SuppressWarnings(value = "unused")
    @Override
    public void v(LogType logType, String tag, String msg, Object... extraData) {
        // extraData is ignored.
        v(Logger.LogType.ANALYTICS_LOG, tag, msg);
    }

    @Override
    public void w(LogType logType, String tag, String msg) {
        String formattedMsg = formatMessage(tag, msg);
        sendToLibrary(logType, LogLevel.WARN, formattedMsg);
        appendToBuffer(LogLevel.WARN, formattedMsg);
    }

    @SuppressWarnings(value = "unused")
    @Override
    public void w(LogType logType, String tag, String msg, Object... extraData) {
        // extraData is ignored.
        w(Logger.LogType.ANALYTICS_LOG, tag, msg);
    }
}
