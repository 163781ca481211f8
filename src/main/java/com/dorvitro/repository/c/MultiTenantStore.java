package com.dorvitro.repository.c;

import com.dorvitro.entity.MultiTenantItem;

import java.util.Map;

/**
 * Store of the tenant/member items the user has selected, keyed by a string the implementation
 * builds.
 */
public interface MultiTenantStore {
    /**
     * 추가된 계정이 새로운 계정이면 true 반환 | 기존 계정이면 false 반환
     */
    boolean addItem(MultiTenantItem item);

    void removeItem(MultiTenantItem item);

    Map<String, MultiTenantItem> getItems();
}
