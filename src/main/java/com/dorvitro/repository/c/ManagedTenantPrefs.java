/*
 * Persists selected tenant items as one JSON string in a single preference entry. The string is a
 * map from "tenantId.memberId" keys to each item's own Gson JSON. Every call parses the whole map,
 * changes it and writes the whole map back, so there are no partial updates. The constructor
 * prefers encrypted preferences and falls back to plain ones under a separate name when a
 * GeneralSecurityException occurs.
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

public class ManagedTenantPrefs {

    private static final String TENANT_MEMBER_PRIVATE_PREF =
            "com.dorvitro.repository.member.multitenant.managed.pref";
    private static final String TENANT_MEMBER_PRIVATE_PREF_ALTERNATIVE =
            TENANT_MEMBER_PRIVATE_PREF + ".alternative";

    private final Preferences preferences;

    /**
     * When the encrypted store opens, the plain fallback file is cleared, so anything written
     * there during an earlier fallback is dropped.
     */
    ManagedTenantPrefs() {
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
     * Before storing, every item already stored is rewritten with active set to false. The new
     * item is then stored with whatever active flag it carries, so at most the newest item stays
     * active. Returns true when the key was not stored before; an existing key is overwritten.
     */
    boolean saveItem(MultiTenantItem item) {
        Map<String, String> map;
        Gson gson = new Gson();
        String itemToJson = gson.toJson(item);
        String mapToJson;
        String key = buildKey(item);
        String preference = preferences.getString("EXTRA_MANAGED_TENANT_KEY", "");
        if (preference != null && !preference.isEmpty()) {
            Type mapType = new TypeToken<Map<String, String>>() {
            }.getType();
            map = gson.fromJson(preference, mapType);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // 현재 사용하는 계정 이외의 계정을 off 시킨다.
                MultiTenantItem multiTenantItem = gson.fromJson(entry.getValue(),
                        MultiTenantItem.class);
                multiTenantItem.setActive(false);
                entry.setValue(gson.toJson(multiTenantItem));
            }
        } else {
            map = new HashMap<>();
        }
        // Checked after deactivation; for example, saving tenant t1 member m1 twice uses key
        // "t1.m1" and returns true, then false.
        boolean isNew = !map.containsKey(key);
        map.put(key, itemToJson);
        mapToJson = gson.toJson(map);
        preferences.putString("EXTRA_MANAGED_TENANT_KEY", mapToJson);
        return isNew;
    }

    /**
     * Returns an immutable empty map when nothing is stored; otherwise it returns a new HashMap
     * that the caller may change.
     */
    Map<String, MultiTenantItem> loadItems() {
        String preference = preferences.getString("EXTRA_MANAGED_TENANT_KEY", "");
        Gson gson = new Gson();
        if (preference == null || preference.isEmpty()) {
            return Collections.emptyMap();
        }
        Type mapType = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> preferenceItems = gson.fromJson(preference, mapType);
        Map<String, MultiTenantItem> items = new HashMap<>();
        for (Map.Entry<String, String> entry : preferenceItems.entrySet()) {
            MultiTenantItem multiTenantItem = gson.fromJson(entry.getValue(),
                    MultiTenantItem.class);
            items.put(entry.getKey(), multiTenantItem);
        }
        return items;
    }

    /**
     * Rebuilds the map without the key and writes it back. If no entries remain, the entry is set
     * to an empty string, which loadItems reads as nothing stored. Returns true only if the key
     * was present.
     */
    boolean removeItem(MultiTenantItem item) {
        if (item == null) {
            return false;
        }
        String key = buildKey(item);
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
                preferences.putString("EXTRA_MANAGED_TENANT_KEY", "");
            } else {
                // Map<TenantId.MemberId, Json>의 형태
                Map<String, String> preferenceItems = new HashMap<>();
                Gson gson = new Gson();
                for (Map.Entry<String, MultiTenantItem> entry : items.entrySet()) {
                    preferenceItems.put(entry.getKey(), gson.toJson(entry.getValue()));
                }
                String json = gson.toJson(preferenceItems);
                preferences.putString("EXTRA_MANAGED_TENANT_KEY", json);
            }
        }
        return success;
    }

    /**
     * Joins tenant id and member id with a dot; a null part becomes "null" in the key.
     */
    private String buildKey(MultiTenantItem item) {
        return item.getTenantId() + "." + item.getMemberId();
    }
}
