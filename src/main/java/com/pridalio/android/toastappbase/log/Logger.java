/*
 * Defines the sink contract that BaseLog fans every call out to. It covers leveled logging, crash
 * and handled-exception reporting, and settings for thresholds, buffer sizes and user fields.
 */
package com.pridalio.android.toastappbase.log;

import java.util.Map;

public interface Logger {

    /**
     * BaseLog uses ANALYTICS_LOG when no type is given. LibraryLogger sends the constant's name as
     * the log type.
     */
    enum LogType {
        ANALYTICS_LOG,
        TRACKING_LOG,
        REPORT_TO_SERVER
    }

    void d(LogType logType, String tag, String msg);
    /**
     * LibraryLogger ignores the extra data in these overloads and forces ANALYTICS_LOG.
     */
    @SuppressWarnings(value = "unused")
    void d(LogType logType, String tag, String msg, Object... extraData);

    void e(LogType logType, String tag, String msg);
    @SuppressWarnings(value = "unused")
    void e(LogType logType, String tag, String msg, Object... extraData);

    void i(LogType logType, String tag, String msg);
    @SuppressWarnings(value = "unused")
    void i(LogType logType, String tag, String msg, Object... extraData);

    /**
     * A null throwable is allowed; LibraryLogger then sends only the buffered logs.
     */
    void sendCrashTrackingLog(Throwable throwable);
    void sendHandledExceptionLog(String message, Throwable throwable, Map<String, Object> map);

    void setCrashDataAdapter(CrashDataAdapter crashDataAdapter);
    /**
     * LibraryLogger rejects sizes of zero or less, or a single size larger than the total.
     */
    void setCrashTrackingLogSize(int singleLogMaxSize, int totalLogsMaxSize);
    void setCrashTrackingMinLogLevel(LogLevel logLevel);
    void setSendLogLevel(LogLevel logLevel);

    void setUserField(String key, Object value);

    void v(LogType logType, String tag, String msg);
    @SuppressWarnings(value = "unused")
    void v(LogType logType, String tag, String msg, Object... extraData);

    void w(LogType logType, String tag, String msg);
    @SuppressWarnings(value = "unused")
    void w(LogType logType, String tag, String msg, Object... extraData);
}
