package com.pridalio.android.logger;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.InternalLogger;
import com.pridalio.android.appinfo.AppInfo;
import com.pridalio.android.crash.CrashMonitor;
import com.pridalio.android.crash.CrashSender;
import com.pridalio.android.crash.DeviceInfoFormatter;
import com.pridalio.android.crash.DeviceStatus;
import com.pridalio.android.crash.ErrorFormatter;
import com.pridalio.android.crash.ProguardCrashLog;
import com.pridalio.android.crash.UserFieldsProvider;
import com.pridalio.android.logger.filter.DuplicateLogFilter;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.filter.LogLevelFilter;
import com.pridalio.android.session.SessionState;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the logging library. After initialization it sends logs, handled exceptions
 * and, when the configuration enables it, crashes to the log server. Calls made before
 * initialization send nothing; user fields set before it are kept and applied.
 */
public final class LogNCrash {
    private static final String TAG = "LogNCrash";
    private static final String LOG_SERVER_URL = "https://api-logncrash.cloud.pridalio.com";

    private static final SessionState session = new SessionState();
    private static final Map<String, Object> userFields = new ConcurrentHashMap<>();

    private static Logger logger;
    private static ErrorFormatter errorFormatter;
    private static CrashSender crashSender;
    private static UserFieldsProvider userFieldsProvider;

    private LogNCrash() {
    }

    /**
     * Only the first call takes effect.
     */
    public static synchronized void initialize(Context context, LogNCrashConfiguration configuration) {
        if (logger != null) {
            InternalLogger.i(TAG, "The logging library is already initialized.");
            return;
        }

        Context appContext = context.getApplicationContext();
        LogSender sender;
        try {
            sender = new LogSender(appContext, LOG_SERVER_URL, LogServer.DEFAULT,
                    configuration.appKey, AppInfo.getVersionName(appContext));
        } catch (MalformedURLException e) {
            InternalLogger.e(TAG, "Invalid log server URL", e);
            return;
        }
        sender.initialize();

        Logger newLogger = new Logger(sender, Arrays.<LogFilter>asList(
                new LogLevelFilter(true),
                new DuplicateLogFilter(true)));
        for (Map.Entry<String, Object> field : userFields.entrySet()) {
            newLogger.setUserField(field.getKey(), field.getValue());
        }
        session.start();
        errorFormatter = new DeviceInfoFormatter(new DeviceStatus(appContext));

        if (configuration.crashReporterEnabled) {
            final CrashSender newCrashSender = new CrashSender(newLogger, session);
            newCrashSender.setUserFieldsProvider(userFieldsProvider);
            newLogger.setTransferListener(new Logger.TransferListener() {
                @Override
                public void onTransferComplete(LogObject log) {
                    newCrashSender.onTransferComplete(log);
                }
            });
            CrashMonitor.create(errorFormatter, newCrashSender).install();
            crashSender = newCrashSender;
        }
        logger = newLogger;
    }

    public static void log(LogObject log) {
        Logger current = getLogger();
        if (current == null) {
            return;
        }
        current.log(log);
    }

    /**
     * Sends a caught exception as a HANDLED crash log. The extra map is added to the user fields
     * of the crash data provider; an empty message is replaced by the exception's text.
     */
    public static void sendHandledException(String message, Throwable throwable, Map<String, Object> extras) {
        Logger current;
        ErrorFormatter formatter;
        UserFieldsProvider provider;
        synchronized (LogNCrash.class) {
            current = logger;
            formatter = errorFormatter;
            provider = userFieldsProvider;
        }
        if (current == null) {
            return;
        }

        Map<String, Object> fields = new HashMap<>();
        if (provider != null && provider.getUserFields() != null) {
            fields.putAll(provider.getUserFields());
        }
        if (extras != null) {
            fields.putAll(extras);
        }

        String text = TextUtils.isEmpty(message) ? String.valueOf(throwable) : message;
        String dump = Base64.encodeToString(formatter.format(throwable), Base64.NO_WRAP);
        current.log(new ProguardCrashLog.ProguardCrashLogBuilder()
                .setMessage(text)
                .setDumpData(dump)
                .setSessionId(session.getSessionId())
                .setUserFields(fields)
                .build());
    }

    /**
     * Sets the provider of crash user fields; null removes it.
     */
    public static synchronized void setUserFieldsProvider(UserFieldsProvider provider) {
        userFieldsProvider = provider;
        if (crashSender != null) {
            crashSender.setUserFieldsProvider(provider);
        }
    }

    /**
     * Sets the user id: every log sent afterwards carries it as the UserID field.
     */
    public static void setUserId(String userId) {
        setUserField("UserID", userId);
    }

    /**
     * Adds a field to every log sent afterwards; a null value removes it.
     */
    public static void setUserField(String key, Object value) {
        if (key == null) {
            return;
        }
        Logger current;
        synchronized (LogNCrash.class) {
            if (value == null) {
                userFields.remove(key);
            } else {
                userFields.put(key, value);
            }
            current = logger;
        }
        if (current != null) {
            current.setUserField(key, value);
        }
    }

    private static synchronized Logger getLogger() {
        return logger;
    }
}
