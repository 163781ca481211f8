package com.dorvitro.repository.c;

import com.dorvitro.entity.MultiTenantItem;

import java.util.Map;

/**
 * Multi-tenant account storage, plus read and remove access to items kept in the old preference
 * format.
 */
public interface TenantStorage {

    /** account 계정 생성 중복된 tenantId가 있으면 기존 계정을 덮어쓰거나, 덮어쓰지 않음 */
    boolean addAccount(MultiTenantItem item,
            boolean overWriteTenant);

    /**
     * Returns false when no stored account matches the item.
     */
    boolean updateAccount(MultiTenantItem item);

    Map<String, MultiTenantItem> getAllAccountItems();

    boolean removeAccount(MultiTenantItem accountItem);

    @Deprecated
    Map<String,MultiTenantItem> getLegacyItems();

    @Deprecated
    boolean removeLegacyItem(MultiTenantItem item);
}
