/*
 * Process-wide singleton holding the header values API clients send. Accept-Language is fixed from
 * the default locale when getInstance first creates the object; User-Agent stays empty until init
 * builds it from manifest meta-data and device build info.
 */
package com.dorvitro.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.Locale;

public class ApiClientSetting {
    private String userAgent = "";
    private final String acceptLanguage;
    private static final String VALUE_UNDEFINED = "undefined";
    private static final String KEY_USER_AGENT_APP_NAME = "USER_AGENT_APP_NAME";
    private static final String KEY_USER_AGENT_APP_VERSION_NAME = "USER_AGENT_APP_VERSION_NAME";
    private static ApiClientSetting instance;

    private ApiClientSetting() {
        // Below API 21 only the language code is used, for example "en"; from API 21 the full tag,
        // for example "en-US". The value is captured once, so a later locale change is not
        // reflected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            acceptLanguage = Locale.getDefault().getLanguage();
        } else {
            acceptLanguage = Locale.getDefault().toLanguageTag();
        }
    }

    public void init(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A manifest without meta-data gives an empty Bundle, so both keys fall back to
            // "undefined", giving for example "undefined/undefined/Android.10/Pixel 4".
            Bundle bundle = appInfo.metaData != null ? appInfo.metaData : new Bundle();
            String agentAppName = bundle.getString(KEY_USER_AGENT_APP_NAME, VALUE_UNDEFINED);
            String agentAppVersion = bundle.getString(KEY_USER_AGENT_APP_VERSION_NAME, VALUE_UNDEFINED);
            String agentVersion = Build.VERSION.RELEASE;
            String agentModel = Build.MODEL;
            // With app name "MyApp", version "1.2", release "10" and model "Pixel 4" the result is
            // "MyApp/1.2/Android.10/Pixel 4".
            userAgent = String.format("%s/%s/Android.%s/%s", agentAppName, agentAppVersion, agentVersion, agentModel);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the stack trace is printed and userAgent keeps its previous value, empty
            // on first use.
            e.printStackTrace();
        }
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    /**
     * Creation is synchronized so concurrent first calls share one instance; init itself is not
     * synchronized.
     */
    public static synchronized ApiClientSetting getInstance() {
        if (instance == null) {
            instance = new ApiClientSetting();
        }
        return instance;
    }
}
