/*
 * Builds one shared logger per process that adds app, device and locale fields to each audit entry
 * and passes it to a LogSender. getInstance creates the instance lazily under a static lock. The
 * constructor builds the sender through createLogger and reads the identifier fields once. log
 * then combines the caller's type, level, message and optional extra map with those cached fields
 * into a LogData and sends it. If the sender could not be built, every log call returns without
 * sending.
 */
package com.pridalio.android.audit;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pridalio.android.IdentifierProvider;
import com.pridalio.android.appinfo.AppInfo;
import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.LogSender;
import com.pridalio.android.logger.LogServer;
import com.pridalio.android.telephony.TelephonyUtils;
import com.pridalio.android.util.LocaleUtils;

import java.net.MalformedURLException;
import java.util.Map;

public class AuditLogger {

    private static AuditLogger instance;
    private static final Object lock = new Object();
    private static final LogServer logCategory = LogServer.DEFAULT;
    private static final String osVersion = Build.VERSION.RELEASE;

    /**
     * Passes the application context, not the caller's context, so the long-lived singleton does
     * not keep an Activity alive. A MalformedURLException leaves the result null, and log treats a
     * null sender as logging switched off.
     */
    private static LogSender createLogger(Context context) {
        LogSender logger = null;
        try {
            logger = new LogSender(
                context.getApplicationContext(),
                "https://api-logncrash.cloud.pridalio.com",
                logCategory,
                "YOUR_APP_KEY",
                "0.23.0"
            );
            logger.initialize();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return logger;
    }

    /**
     * Only the null check and the creation run under the lock. The first Context passed decides
     * the identifier values, and contexts passed on later calls are ignored.
     */
    public static AuditLogger getInstance(Context context) {
        synchronized (lock) {
            if (null == instance) {
                instance = new AuditLogger(context);
            }
        }
        return instance;
    }

    private LogSender logger;
    private String appId;
    private String appName;
    private String appVersion;
    private String deviceId;
    private String setupId;
    private String launchedId;
    private String countryCode;
    private String deviceModel;

    private AuditLogger(Context context) {
        logger = createLogger(context);
        appId = AppInfo.getPackageName(context);
        appName = AppInfo.getAppName(context);
        appVersion = AppInfo.getVersionName(context);
        deviceId = IdentifierProvider.getInstance().getDeviceId(context);
        setupId = IdentifierProvider.getInstance().getSetupId(context);
        launchedId = IdentifierProvider.getInstance().getLaunchedId();
        countryCode = TelephonyUtils.getSimCountryIso(context);
        deviceModel = DeviceInfo.getDeviceModel();
        // The country code comes from the SIM's ISO code when present. TextUtils.isEmpty treats
        // both null and "" as missing, for example on a device with no SIM, and the locale's
        // country is used instead.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtils.getCountry();
        }
    }

    /**
     * Each call builds a new LogData, so entries share no mutable state. The caller's type, level
     * and message come first, then the fixed fields.
     */
    public void log(String logType, LogLevel logLevel, String logMessage, Map<String, Object> extraData) {
        if (null == logger) {
            return;
        }

        LogData logData = new LogData();
        logData.setLogType(logType);
        logData.setLogLevel(logLevel);
        logData.setLogMessage(logMessage);
        logData.putField("appID", appId);
        logData.putField("appName", appName);
        logData.putField("appVersion", appVersion);
        logData.putField("os", "Android");
        logData.putField("osVersion", osVersion);
        logData.putField("deviceID", deviceId);
        logData.putField("setupID", setupId);
        logData.putField("launchedID", launchedId);
        logData.putField("countryCode", countryCode);
        logData.putField("deviceModel", deviceModel);

        // extraData may be null. When it is given, it is added after the standard fields.
        if (null != extraData) {
            logData.putAll(extraData);
        }

        logger.send(logData);
    }

}
