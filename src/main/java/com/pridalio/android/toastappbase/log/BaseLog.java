package com.pridalio.android.toastappbase.log;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Enum singleton used only for the init methods. All logging state is static, so every call site
 * shares one set of loggers and settings.
 */
public enum BaseLog {
    instance;

    /**
     * Every call fans out to these loggers in registration order. Nulls and duplicates are not
     * rejected, and a logger added twice receives each message twice.
     */
    private static final List<Logger> loggers = new ArrayList<Logger>();

    /**
     * This is the tag for the overloads that take none. It stays "BaseLog" until init has read the
     * application label.
     */
    private static String appName = "BaseLog";
    /**
     * Sent as the OS user field by the init overloads that take no OS name. Nothing here reassigns
     * it.
     */
    private static String osName = "Android";
    private static Logger.LogType defaultLogType = Logger.LogType.ANALYTICS_LOG;
    /**
     * Only init sets this. Until then, nothing reaches logcat except the empty-message notice.
     */
    private static boolean logcatEnabled = false;
    /**
     * Kept so that init can push it to the logger it creates, which means a level set before init
     * still takes effect.
     */
    private static LogLevel sendLogLevel = LogLevel.WARN;

    private static String getCallerInfo() {
        StackTraceElement caller = null;
        for ( StackTraceElement current : new Exception().getStackTrace() ) {
            String className = current.getClassName();
            // Frames are matched by substring on the simple name. Any class whose name contains
            // "BaseLog" is also skipped and never reported as the caller.
            if ( className == null || !className.contains(BaseLog.class.getSimpleName()) ) {
                caller = current;
                break;
            }
        }
        if (caller != null) {
            long threadId = Thread.currentThread().getId();
            String className = caller.getClassName();
            String[] splitClassName = className.split("\\.");
            className = splitClassName[splitClassName.length - 1];
            // Drops the nested or anonymous class suffix and keeps the outermost class name.
            className = className.split("\\$")[0];
            return " " + threadId + " " + className + " : " + caller.getMethodName() + "() : " + caller.getLineNumber() + " :: ";
        }
        // Every frame matched, so the message goes out with no prefix.
        return "";
    }

    private void loadAppName(Application application) {
        try {
            PackageManager pm = application.getPackageManager();
            // If the package is not found, appName keeps its previous value and init carries on.
            appName = pm.getApplicationLabel(pm.getApplicationInfo(application.getPackageName(), 8192)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Logging Library 형식에 구애받지 않도록 Custom Logger를 등록합니다.</p>
     * <blockquote>
     *  @param logger 등록할 com.pridalio.android.toastappbase.log.Logger 인터페이스
     * </blockquote>
     */
    public static void addCustomLogger(Logger logger) {
        // Loggers added before init also receive the OS field and send level that init applies.
        loggers.add(logger);
    }

    /**
     * <p>Debug Logging 합니다.</p>
     * <blockquote>
     *  Debug Logging을 기본 Log Tag(appName)와 합니다.
     *  @param logType com.pridalio.android.toastappbase.log.Logger.LogType
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void d(Logger.LogType logType, String msg) {
        d(logType, appName, msg);
    }

    /**
     * <p>Debug Logging 합니다.</p>
     * <blockquote>
     *  Debug Logging을 합니다.
     *  @param logType com.pridalio.android.toastappbase.log.Logger.LogType
     *  @param tag java.lang.String
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void d(Logger.LogType logType, String tag, String msg) {
        // An empty or null msg only writes a fixed debug notice to logcat, even when logcat is
        // off, and no logger receives it.
        if (TextUtils.isEmpty(msg)) {
            Log.d(tag, "log message is empty.");
            return;
        }

        // The prefix is added once, so logcat and every logger see the same text.
        msg = getCallerInfo() + msg;
        if (logcatEnabled) {
            Log.d(tag, msg);
        }

        for (Logger l : loggers) {
            // Null entries registered through addCustomLogger are skipped.
            if (l != null) {
                l.d(logType, tag, msg);
            }
        }
    }

    /**
     * <p>Debug Logging 합니다.</p>
     * <blockquote>
     *  Debug Logging을 기본 Log Tag(appName), 기본 LogType과 합니다.
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void d(String msg) {
        d(defaultLogType, appName, msg);
    }

    /**
     * <p>Debug Logging 합니다.</p>
     * <blockquote>
     *  Debug Logging을 기본 LogType과 합니다.
     *  @param tag java.lang.String
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void d(String tag, String msg) {
        d(defaultLogType, tag, msg);
    }

    public static void d(String msg, Throwable throwable) {
        // The newline makes the text non-empty, so this call is never dropped as empty. A null msg
        // becomes the text "null".
        d(defaultLogType, appName, msg + "\n" + Log.getStackTraceString(throwable));
    }

    public static void d(Throwable throwable) {
        // A null throwable yields an empty string, so the call ends with the empty-message notice.
        d(defaultLogType, appName, Log.getStackTraceString(throwable));
    }

    /**
     * <p>보낼 Log의 최소 Log Level을 변경합니다.</p>
     * @param logLevel com.pridalio.android.toastappbase.log.LogLevel
     */
    @SuppressWarnings(value = "WeakerAccess")
    public static void setSendLogLevel(LogLevel logLevel) {
        // Stored before forwarding so that init can reapply it to loggers created later. A null
        // level is passed on as is, and LibraryLogger then sends nothing.
        sendLogLevel = logLevel;
        for (Logger l : loggers) {
            if (l != null) {
                l.setSendLogLevel(sendLogLevel);
            }
        }
    }

    /**
     * <p>Error Logging 합니다.</p>
     * <blockquote>
     *  Error Logging을 기본 Log Tag(appName)와 합니다.
     *  @param logType com.pridalio.android.toastappbase.log.Logger.LogType
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void e(Logger.LogType logType, String msg) {
        e(logType, appName, msg);
    }

    /**
     * <p>Error Logging 합니다.</p>
     * <blockquote>
     *  Error Logging을 합니다.
     *  @param logType com.pridalio.android.toastappbase.log.Logger.LogType
     *  @param tag java.lang.String
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void e(Logger.LogType logType, String tag, String msg) {
        // Same flow as d; the empty-message notice is still written at debug level.
        if (TextUtils.isEmpty(msg)) {
            Log.d(tag, "log message is empty.");
            return;
        }

        msg = getCallerInfo() + msg;
        if (logcatEnabled) {
            Log.e(tag, msg);
        }

        for (Logger l : loggers) {
            if (l != null) {
                l.e(logType, tag, msg);
            }
        }
    }

    /**
     * <p>Error Logging 합니다.</p>
     * <blockquote>
     *  Error Logging을 기본 Log Tag(appName), 기본 LogType과 합니다.
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void e(String msg) {
        e(defaultLogType, appName, msg);
    }

    /**
     * <p>Error Logging 합니다.</p>
     * <blockquote>
     *  Error Logging을 기본 LogType과 합니다.
     *  @param tag java.lang.String
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void e(String tag, String msg) {
        e(defaultLogType, tag, msg);
    }

    public static void e(String msg, Throwable throwable) {
        e(defaultLogType, appName, msg + "\n" + Log.getStackTraceString(throwable));
    }

    public static void e(Throwable throwable) {
        e(defaultLogType, appName, Log.getStackTraceString(throwable));
    }

    /**
     * <p>Info Logging 합니다.</p>
     * <blockquote>
     *  Info Logging을 기본 Log Tag(appName)와 합니다.
     *  @param logType com.pridalio.android.toastappbase.log.Logger.LogType
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void i(Logger.LogType logType, String msg) {
        i(logType, appName, msg);
    }

    /**
     * <p>Info Logging 합니다.</p>
     * <blockquote>
     *  Info Logging을 합니다.
     *  @param logType com.pridalio.android.toastappbase.log.Logger.LogType
     *  @param tag java.lang.String
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void i(Logger.LogType logType, String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            Log.d(tag, "log message is empty.");
            return;
        }

        msg = getCallerInfo() + msg;
        if (logcatEnabled) {
            Log.i(tag, msg);
        }

        for (Logger l : loggers) {
            if (l != null) {
                l.i(logType, tag, msg);
            }
        }
    }

    /**
     * <p>Info Logging 합니다.</p>
     * <blockquote>
     *  Info Logging을 기본 Log Tag(appName), 기본 LogType과 합니다.
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void i(String msg) {
        i(defaultLogType, appName, msg);
    }

    /**
     * <p>Info Logging 합니다.</p>
     * <blockquote>
     *  Info Logging을 기본 LogType과 합니다.
     *  @param tag java.lang.String
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void i(String tag, String msg) {
        i(defaultLogType, tag, msg);
    }

    public static void i(String msg, Throwable throwable) {
        i(defaultLogType, appName, msg + "\n" + Log.getStackTraceString(throwable));
    }

    public static void i(Throwable throwable) {
        i(defaultLogType, appName, Log.getStackTraceString(throwable));
    }

    /**
     * <p>Verbose Logging 합니다.</p>
     * <blockquote>
     *  Verbose Logging을 기본 Log Tag(appName)와 합니다.
     *  @param logType com.pridalio.android.toastappbase.log.Logger.LogType
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void v(Logger.LogType logType, String msg) {
        v(logType, appName, msg);
    }

    /**
     * <p>Verbose Logging 합니다.</p>
     * <blockquote>
     *  Verbose Logging을 합니다.
     *  @param logType com.pridalio.android.toastappbase.log.Logger.LogType
     *  @param tag java.lang.String
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void v(Logger.LogType logType, String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            Log.d(tag, "log message is empty.");
            return;
        }

        msg = getCallerInfo() + msg;
        if (logcatEnabled) {
            Log.v(tag, msg);
        }

        for (Logger l : loggers) {
            if (l != null) {
                l.v(logType, tag, msg);
            }
        }
    }

    /**
     * <p>Verbose Logging 합니다.</p>
     * <blockquote>
     *  Verbose Logging을 기본 Log Tag(appName), 기본 LogType과 합니다.
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void v(String msg) {
        v(defaultLogType, appName, msg);
    }

    /**
     * <p>Verbose Logging 합니다.</p>
     * <blockquote>
     *  Verbose Logging을 기본 LogType과 합니다.
     *  @param tag java.lang.String
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void v(String tag, String msg) {
        v(defaultLogType, tag, msg);
    }

    public static void v(String msg, Throwable throwable) {
        v(defaultLogType, appName, msg + "\n" + Log.getStackTraceString(throwable));
    }

    public static void v(Throwable throwable) {
        v(defaultLogType, appName, Log.getStackTraceString(throwable));
    }

    /**
     * <p>Warn Logging 합니다.</p>
     * <blockquote>
     *  Warn Logging을 기본 Log Tag(appName)와 합니다.
     *  @param logType com.pridalio.android.toastappbase.log.Logger.LogType
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void w(Logger.LogType logType, String msg) {
        w(logType, appName, msg);
    }

    /**
     * <p>Warn Logging 합니다.</p>
     * <blockquote>
     *  Warn Logging을 합니다.
     *  @param logType com.pridalio.android.toastappbase.log.Logger.LogType
     *  @param tag java.lang.String
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void w(Logger.LogType logType, String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            Log.d(tag, "log message is empty.");
            return;
        }

        msg = getCallerInfo() + msg;
        if (logcatEnabled) {
            Log.w(tag, msg);
        }

        for (Logger l : loggers) {
            if (l != null) {
                l.w(logType, tag, msg);
            }
        }
    }

    /**
     * <p>Warn Logging 합니다.</p>
     * <blockquote>
     *  Warn Logging을 기본 Log Tag(appName), 기본 LogType과 합니다.
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void w(String msg) {
        w(defaultLogType, appName, msg);
    }

    /**
     * <p>Warn Logging 합니다.</p>
     * <blockquote>
     *  Warn Logging을 기본 LogType과 합니다.
     *  @param tag java.lang.String
     *  @param msg java.lang.String
     * </blockquote>
     */
    public static void w(String tag, String msg) {
        w(defaultLogType, tag, msg);
    }

    public static void w(String msg, Throwable throwable) {
        w(defaultLogType, appName, msg + "\n" + Log.getStackTraceString(throwable));
    }

    public static void w(Throwable throwable) {
        w(defaultLogType, appName, Log.getStackTraceString(throwable));
    }

    public static void sendHandledExceptionLog(String message, Throwable throwable) {
        // No extra fields map is passed.
        sendHandledExceptionLog(message, throwable, null);
    }

    public static void sendHandledExceptionLog(String message, Throwable throwable, Map<String, Object> map) {
        for (Logger l : loggers) {
            if (l != null) {
                l.sendHandledExceptionLog(message, throwable, map);
            }
        }
    }

    /**
     * Sends each logger's crash buffer plus this stack trace without ending the process.
     */
    public static void sendTraceLog(Throwable throwable) {
        for (Logger l : loggers) {
            if (l != null) {
                l.sendCrashTrackingLog(throwable);
            }
        }
    }

    /**
     * <p>모든 Logger에서 공통적으로 사용할 트래킹 데이터를 설정합니다.</p>
     * @param crashDataAdapter 트래킹 데이터 지정 인터페이스 구현체, null일 경우 해제합니다
     */
    public static void setCrashDataAdapter(CrashDataAdapter crashDataAdapter) {
        for (Logger l : loggers) {
            // A null adapter is passed through so every logger clears its adapter.
            if (l != null) {
                l.setCrashDataAdapter(crashDataAdapter);
            }
        }
    }

    /**
     * <p>Crash 이벤트 전송시 수집하는 Log 중 가장 낮은 로그 레벨을 지정/변경합니다.</p>
     * <blockquote>
     *  지정한 로그 레벨보다 낮은 로그 레벨의 Log는 Crash 이벤트 전송시 포함되지 않습니다.
     * </blockquote>
     * @param logLevel Crash Log를 수집하는 최소 Log Level
     */
    @Deprecated
    public static void setCrashTrackingLogLevel(LogLevel logLevel) {
        // Same effect as setTraceLogLevel. Only loggers registered at call time are updated.
        for (Logger l : loggers) {
            if (l != null) {
                l.setCrashTrackingMinLogLevel(logLevel);
            }
        }
    }

    /**
     * <p>Crash 이벤트 전송시 수집하는 Log의 크기를 지정/변경합니다.</p>
     * <blockquote>
     *  각 single log가 지정한 max size를 넘었다면 Crash 이벤트 전송시 truncate됩니다.<br>
     *  지정 크기까지 LogBuffer에 포함된 Log는 Crash 이벤트 전송시 LogBuffer를 통해 남은 Log가 반환됩니다.<br>
     *  singleLogMaxSize는 totalLogsMaxSize보다 클 수 없습니다.
     * </blockquote>
     * @param singleLogMaxSize 각 Log가 가질 수 있는 최대 크기
     * @param totalLogsMaxSize Crash Log 전체 크기
     */
    @Deprecated
    public static void setCrashTrackingLogSize(int singleLogMaxSize, int totalLogsMaxSize) {
        // Same effect as setTraceLogSize. LibraryLogger rejects a non-positive size, or a single
        // size above the total, and keeps its previous values.
        for (Logger l : loggers) {
            if (l != null) {
                l.setCrashTrackingLogSize(singleLogMaxSize, totalLogsMaxSize);
            }
        }
    }

    /**
     * <p>Crash 이벤트 전송시 수집하는 Log 중 가장 낮은 로그 레벨을 지정/변경합니다.</p>
     * <blockquote>
     *  지정한 로그 레벨보다 낮은 로그 레벨의 Log는 Crash 이벤트 전송시 포함되지 않습니다.
     * </blockquote>
     * @param logLevel Crash Log를 수집하는 최소 Log Level
     */
    @SuppressWarnings(value = "unused")
    public static void setTraceLogLevel(LogLevel logLevel) {
        for (Logger l : loggers) {
            if (l != null) {
                l.setCrashTrackingMinLogLevel(logLevel);
            }
        }
    }

    /**
     * <p>Crash 이벤트 전송시 수집하는 Log의 크기를 지정/변경합니다.</p>
     * <blockquote>
     *  각 single log가 지정한 max size를 넘었다면 Crash 이벤트 전송시 truncate됩니다.<br>
     *  지정 크기까지 LogBuffer에 포함된 Log는 Crash 이벤트 전송시 LogBuffer를 통해 남은 Log가 반환됩니다.<br>
     *  singleLogMaxSize는 totalLogsMaxSize보다 클 수 없습니다.
     * </blockquote>
     * @param singleLogMaxSize 각 Log가 가질 수 있는 최대 크기
     * @param totalLogsMaxSize Crash Log 전체 크기
     */
    @SuppressWarnings(value = "unused")
    public static void setTraceLogSize(int singleLogMaxSize, int totalLogsMaxSize) {
        for (Logger l : loggers) {
            if (l != null) {
                l.setCrashTrackingLogSize(singleLogMaxSize, totalLogsMaxSize);
            }
        }
    }

    /**
     * <p>고객 측에서 별도로 추가할 Custom Field를 설정합니다.</p>
     */
    public static void setUserField(String key, Object value) {
        // Reaches only loggers registered at call time. A field set before init is not given to
        // the logger init creates.
        for (Logger l : loggers) {
            if (l != null) {
                l.setUserField(key, value);
            }
        }
    }

    public void init(Application application, String appKey, String osName, boolean isDebug) {
        // Automatic tracking defaults to on.
        init(application, appKey, osName, isDebug, true);
    }

    /**
     * Each call adds a new LibraryLogger. It is added before the OS field and send level are
     * applied so that it receives both. The app label is read last.
     */
    public void init(Application application, String appKey, String osName, boolean isDebug, boolean isEnabledAutoTrackings) {
        // The debug flag controls logcat output only. It does not change what the loggers send.
        logcatEnabled = isDebug;

        LibraryLogger libLogger = new LibraryLogger();
        libLogger.initLibrary(application, appKey, isEnabledAutoTrackings);
        loggers.add(libLogger);
        setUserField("OS", osName);
        setSendLogLevel(sendLogLevel);

        loadAppName(application);
    }

    public void init(Application application, String appKey, boolean isDebug) {
        // Uses the static osName, "Android".
        init(application, appKey, osName, isDebug);
    }

    public void init(Application application, String appKey, boolean isDebug, boolean isEnabledAutoTrackings) {
        init(application, appKey, osName, isDebug, isEnabledAutoTrackings);
    }
}
