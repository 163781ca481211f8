/*
 * Supplies fixed configuration values: an API key picked by login type (GOV gets its own key), an
 * always-on flag, server mode "real" and a project id.
 */
package com.dorvitro.messenger;

import com.dorvitro.entity.LoginType;

public class AppConfig {

    public static String getApiKey(LoginType type) {
        return type == LoginType.GOV ? "YOUR_GOV_API_KEY" : "YOUR_API_KEY";
    }

    public static boolean isEnabled() {
        return true;
    }

    public static String getServerMode() {
        return "real";
    }

    public static String getProjectId() {
        return "YOUR_PROJECT_ID";
    }

}
