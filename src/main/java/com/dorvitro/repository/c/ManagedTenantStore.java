/*
 * A MultiTenantStore that delegates each call to a ManagedTenantPrefs it creates itself, so
 * constructing one opens the preference store.
 */
package com.dorvitro.repository.c;

import com.dorvitro.entity.MultiTenantItem;

import java.util.Map;

/**
 * 선택된 tenant 들을 관리하는 클래스
 */
public class ManagedTenantStore implements MultiTenantStore {

    private final ManagedTenantPrefs managedPrefs;

    public ManagedTenantStore() {
        managedPrefs = new ManagedTenantPrefs();
    }

    @Override
    public boolean addItem(MultiTenantItem item) {
        return managedPrefs.saveItem(item);
    }

    @Override
    public Map<String, MultiTenantItem> getItems() {
        return managedPrefs.loadItems();
    }

    @Override
    public void removeItem(MultiTenantItem item) {
        // The boolean result of the removal is dropped.
        managedPrefs.removeItem(item);
    }

}
