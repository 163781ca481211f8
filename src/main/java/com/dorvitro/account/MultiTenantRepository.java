package com.dorvitro.account;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.entity.Tenant;

import io.reactivex.q;
import io.reactivex.z;

import java.util.Map;

/**
 * Items are returned as maps keyed by String. Adding, removing and selecting act synchronously and
 * give no result.
 */
public interface MultiTenantRepository {
    q<MultiTenantItem> observeItems();
    z<Map<String, MultiTenantItem>> getSelectedItems();
    z<Map<String, MultiTenantItem>> getItems();
    void addItem(MultiTenantItem item);
    void removeItem(MultiTenantItem item);
    void setItemSelection(MultiTenantItem item, boolean selected);
    boolean containsItem(MultiTenantItem item);
    /**
     * Unlike removeItem, this reports its outcome asynchronously as a Boolean.
     */
    z<Boolean> deleteItem(MultiTenantItem item);
    z<Tenant> getTenantBySession(Session session, String loginId);
}
