/*
 * Declares storage of multi-tenant items. Adding, removing, selecting and membership checks are
 * synchronous, while the full map and the selected map come back as Singles keyed by string and
 * items are also exposed through observeItems. getMultiTenantItems and getAccountMap are default
 * methods that only delegate to getItems, so an implementation must supply just the abstract
 * methods.
 */
package com.dorvitro.account;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.entity.Tenant;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

public interface MultiTenantRepository {
    Observable<MultiTenantItem> observeItems();
    Single<Map<String, MultiTenantItem>> getSelectedItems();
    Single<Map<String, MultiTenantItem>> getItems();
    void addItem(MultiTenantItem item);
    void removeItem(MultiTenantItem item);
    void setItemSelection(MultiTenantItem item, boolean selected);
    boolean containsItem(MultiTenantItem item);
    Single<Boolean> deleteItem(MultiTenantItem item);
    Single<Tenant> getTenantBySession(Session session, String loginId);

    /**
     * The stored tenants keyed by tenant id, as getItems.
     */
    default Single<Map<String, MultiTenantItem>> getMultiTenantItems() {
        return getItems();
    }

    /**
     * The stored tenants keyed by tenant id, as getItems.
     */
    default Single<Map<String, MultiTenantItem>> getAccountMap() {
        return getItems();
    }
}
