/*
 * Runs at app startup through AndroidX App Startup to build the HttpClientFactory, whose
 * constructor sets the shared user agent. It reads the app name and version from manifest metadata
 * and formats them as "name/version/Android.release/model". If the package info cannot be found,
 * it falls back to "Android.release/model".
 */
package com.dorvitro.profile.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public class HttpUtilInitializer implements Initializer {

    @Override
    public Object create(Context context) {
        return createHttpClientFactory(context);
    }

    public HttpClientFactory createHttpClientFactory(Context context) {
        String userAgent;
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo applicationInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing metadata becomes an empty Bundle, so buildUserAgent falls back to
            // "undefined" for both fields instead of failing.
            Bundle metaData = applicationInfo.metaData != null ? applicationInfo.metaData : new Bundle();
            userAgent = buildUserAgent(metaData);
            return new HttpClientFactory(userAgent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return new HttpClientFactory(String.format("Android.%s/%s", android.os.Build.VERSION.RELEASE, android.os.Build.MODEL));
        }

    }

    public String buildUserAgent(Bundle metaData) {
        // E.g. name "App", version "1.2", release "13" and model "X1" give
        // "App/1.2/Android.13/X1".
        return String.format("%s/%s/Android.%s/%s",
                metaData.getString("USER_AGENT_APP_NAME", "undefined"),
                metaData.getString("USER_AGENT_APP_VERSION_NAME", "undefined"),
                Build.VERSION.RELEASE, Build.MODEL);
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // No other initializer has to run before this one.
        return Collections.emptyList();
    }
}
