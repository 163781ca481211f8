/*
 * Reads and removes tenant items from a preference store that keeps one JSON map from tenant id to
 * each item's Gson JSON. It has no save method, so items can only leave it. Preferences are chosen
 * as in ManagedTenantPrefs: encrypted if available, otherwise a plain fallback under a separate
 * name.
 */
package com.dorvitro.repository.c;

import com.dorvitro.entity.MultiTenantItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class TenantPrefs {

    private static final String TENANT_MEMBER_PRIVATE_PREF =
            "com.dorvitro.repository.member.multitenant.pref";
    private static final String TENANT_MEMBER_PRIVATE_PREF_ALTERNATIVE =
            TENANT_MEMBER_PRIVATE_PREF + ".alternative";

    private final Preferences preferences;

    /**
     * The plain fallback is cleared whenever the encrypted store opens, discarding anything
     * written there while encryption was failing.
     */
    TenantPrefs() {
        Preferences preferences;
        try {
            preferences = BasePreferences.getCrypto(TENANT_MEMBER_PRIVATE_PREF);
            BasePreferences.get(TENANT_MEMBER_PRIVATE_PREF_ALTERNATIVE).clear();
        } catch (GeneralSecurityException e) {
            preferences = BasePreferences.get(TENANT_MEMBER_PRIVATE_PREF_ALTERNATIVE);
        }
        this.preferences = preferences;
    }

    /**
     * Absent or empty data gives an immutable empty map; otherwise each value is parsed from its
     * own JSON string into a new HashMap.
     */
    Map<String, MultiTenantItem> loadItems() {
        String preference = preferences.getString("EXTRA_MULTI_TENANT_KEY", "");
        Gson gson = new Gson();
        if (preference == null || preference.isEmpty()) {
            return Collections.emptyMap();
        }
        Type mapType = new TypeToken<Map<String, String>>() {}.getType();
        Map<String, String> preferenceItems = gson.fromJson(preference, mapType);
        Map<String, MultiTenantItem> items = new HashMap<>();
        for (Map.Entry<String, String> entry : preferenceItems.entrySet()) {
            MultiTenantItem multiTenantItem = gson.fromJson(entry.getValue(), MultiTenantItem.class);
            items.put(entry.getKey(), multiTenantItem);
        }
        return items;
    }

    /**
     * Items are keyed by tenant id alone, unlike the tenantId.memberId key of the managed store.
     * Returns true only when that id was stored. An empty remainder is saved as an empty string,
     * which loadItems reads as no items.
     */
    boolean removeItem(MultiTenantItem item) {
        if (item == null) {
            return false;
        }
        // A null or empty tenant id removes nothing and returns false.
        String key = item.getTenantId();
        boolean success = false;
        if (key != null && !key.isEmpty()) {
            Map<String, MultiTenantItem> items = loadItems();
            if (items.isEmpty()) {
                // 더이상 지울 items 없는 상태
                return false;
            }
            if (items.remove(key) != null) {
                success = true;
            }

            if (items.isEmpty()) {
                preferences.putString("EXTRA_MULTI_TENANT_KEY", "");
            } else {
                // Map<TenantId, Json>의 형태
                Map<String, String> preferenceItems = new HashMap<>();
                Gson gson = new Gson();
                for (Map.Entry<String, MultiTenantItem> entry : items.entrySet()) {
                    preferenceItems.put(entry.getKey(), gson.toJson(entry.getValue()));
                }
                String json = gson.toJson(preferenceItems);
                preferences.putString("EXTRA_MULTI_TENANT_KEY", json);
            }
        }
        return success;
    }
}
