/*
 * Sends an audit log for an SDK function at most once per process, and only when the app version
 * differs from the one stored for that function last time. shouldAudit makes the decision on the
 * first call in a process, writes the current version to AuditPreferences and caches the result.
 * After a log is sent, setAudited resets the cached flag to false, so later calls skip it.
 */
package com.pridalio.android.audit;

import android.content.Context;

import com.pridalio.android.appinfo.AppInfo;
import com.pridalio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

public class SdkUsageAudit {

    /**
     * Holds one flag per function for this process. A missing key means the stored version has not
     * been checked yet in this process.
     */
    private static final Map<String, Boolean> loggedFunctions = new HashMap<>();

    public static synchronized void auditUsage(Context context, String functionName) {
        if (shouldAudit(context, functionName)) {
            Map<String, Object> data = new HashMap<>();
            data.put("sdkFunction", functionName);
            sendAuditLog(context, data);
            setAudited(functionName, false);
        }
    }

    private static synchronized void sendAuditLog(Context context, Map<String, Object> data) {
        AuditLogger logger = AuditLogger.getInstance(context);
        logger.log("sdk-audit", LogLevel.INFO, "TOAST SDK usage log.", data);
    }

    /**
     * Example: on the first run, with code 5 and name "1.2", the stored values are 0 and null, so
     * the result is true and 5/"1.2" is saved. On the next launch with the same version both
     * values match, so the result is false. The current version is saved either way.
     */
    private static synchronized boolean shouldAudit(Context context, String functionName) {
        if (!loggedFunctions.containsKey(functionName)) {
            int versionCode = AppInfo.getVersionCode(context);
            String versionName = AppInfo.getVersionName(context);
            if (null == versionName) {
                // Replacing null with "unknown" keeps the equalsIgnoreCase call below from
                // throwing, and gives the stored name a non-null value.
                versionName = "unknown";
            }

            AuditPreferences preferences = new AuditPreferences(context);
            int lastVersionCode = preferences.getVersionCode(functionName);
            String lastVersionName = preferences.getVersionName(functionName);

            boolean shouldAudit = versionCode != lastVersionCode || !versionName.equalsIgnoreCase(lastVersionName);
            preferences.putVersionCode(functionName, versionCode);
            preferences.putVersionName(functionName, versionName);

            loggedFunctions.put(functionName, shouldAudit);
        }
        Boolean shouldAudit = loggedFunctions.get(functionName);
        return null != shouldAudit && shouldAudit;
    }

    private static synchronized void setAudited(String functionName, boolean shouldAudit) {
        loggedFunctions.put(functionName, shouldAudit);
    }

}
