package com.dorvitro.repository.account;

import android.text.TextUtils;

import com.dorvitro.entity.LoginFootPrint;
import com.dorvitro.entity.LoginType;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each footprint is stored under its tenant id; "key_login_history" lists the ids as "id;"
 * entries, most recent first.
 */
class LoginHistoryStore {

    private final Preferences preferences;

    LoginHistoryStore() {
        Preferences preferences;
        // If the encrypted store opens, the plain fallback store is emptied; otherwise the
        // fallback is used.
        try {
            preferences = BasePreferences
                    .getCrypto("com.dorvitro.account.loginHistoryPref");
            BasePreferences
                    .get("com.dorvitro.account.loginHistoryPref.alternative").clear();
        } catch (GeneralSecurityException e) {
            preferences = BasePreferences
                    .get("com.dorvitro.account.loginHistoryPref.alternative");
        }
        this.preferences = preferences;
    }

    /**
     * store previous footprint
     *
     * @param tenantId   key under which the footprint is stored
     * @param tenantName tenant name of the footprint
     * @param tenantCode tenant code of the footprint
     * @param loginType  login type of the footprint, stored by its type id
     */
    void addFootPrint(String tenantId, String tenantName, String tenantCode, String tenantDomain, LoginType loginType) {

        // A footprint needs a tenant id and name, and at least one of code or domain.
        if (TextUtils.isEmpty(tenantId)
                || TextUtils.isEmpty(tenantName)) {
            return;
        }

        if (TextUtils.isEmpty(tenantCode)
                && TextUtils.isEmpty(tenantDomain)) {
            return;
        }

        // loginType must not be null, since its type id is read. Adding the same tenant again
        // overwrites its earlier footprint.
        LoginFootPrint footPrint = new LoginFootPrint(tenantCode, tenantDomain, tenantName, String.valueOf(loginType.typeId));
        preferences.putString(tenantId, formatFootPrint(footPrint));

        // move tenantId to the front of the history keys
        String mergedKeys = mergeHistoryKeys(tenantId);
        preferences.putString("key_login_history", mergedKeys);
    }

    private String mergeHistoryKeys(String tenantId) {
        String historyKeys = preferences.getString("key_login_history", "");
        // History "b;c;" with tenant "c" becomes "c;b;"; with tenant "a" it becomes "a;b;c;".
        StringBuilder keyBuilder = new StringBuilder(String.format("%s%s", tenantId, ";"));

        String paddedKeys = ";" + historyKeys;
        String entry = ";" + keyBuilder;
        if (paddedKeys.contains(entry)) {
            keyBuilder.append(paddedKeys.replace(entry, ";").substring(1));
        } else {
            keyBuilder.append(historyKeys);
        }

        return keyBuilder.toString();
    }

    private String formatFootPrint(LoginFootPrint loginFootPrint) {
        // Stored as "code,domain,name,typeId"; a null field is written as the text "null".
        return String.format("%s,%s,%s,%s",
                loginFootPrint.getTenantCode(),
                loginFootPrint.getTenantDomain(),
                loginFootPrint.getTenantName(),
                String.valueOf(loginFootPrint.getLoginTypeId()));
    }

    /**
     * load previous footprint
     *
     * @param limit maximum count to load
     * @return List LoginFootPrint, most recent first
     */
    List<LoginFootPrint> loadHistory(int limit) {
        String historyKeys = preferences.getString("key_login_history", "");
        // An empty history splits into one empty key, whose data is empty and is skipped.
        String[] keyArray = historyKeys.split(";");

        List<LoginFootPrint> rawHistoryList = new ArrayList<>();
        for (String key : keyArray) {
            String data = preferences.getString(key, "");
            if (!TextUtils.isEmpty(data)) {
                LoginFootPrint loginFootPrint = parseFootPrint(data);
                if (loginFootPrint != null) {
                    rawHistoryList.add(loginFootPrint);
                }
            }
        }

        // With 14 parsed entries and limit 10, the first 10 are returned; the stored keys are not
        // trimmed.
        return rawHistoryList.subList(0, rawHistoryList.size() < limit ? rawHistoryList.size() : limit);
    }

    private LoginFootPrint parseFootPrint(String footPrint) {
        try {
            String[] keys = footPrint.split(",");
            // Fewer than three fields throws inside the try and yields null; exactly three gives a
            // null type id.
            // With more than four fields, the name holds commas; the type id is the last field.
            String loginTypeId = keys.length > 3 ? keys[keys.length - 1] : null;
            String tenantName = keys.length > 4
                    ? TextUtils.join(",", Arrays.copyOfRange(keys, 2, keys.length - 1)) : keys[2];
            return new LoginFootPrint(keys[0], keys[1], tenantName, loginTypeId);
        } catch (NullPointerException e) {
            BaseLog.i("footPrint : " + footPrint);
        } catch (Exception e) {
            // ignored exception
        }
        return null;
    }
}
