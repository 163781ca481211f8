/*
 * Lists the main screen tabs in their default order and decides which of them a user gets.
 * createMainTabList drops the Organization tab for guest members and for tenants whose name
 * matches the array below; otherwise it returns all constants in declaration order.
 */
package com.dorvitro.messenger.ui.main;

import com.dorvitro.entity.MemberRole;

import java.util.Arrays;
import java.util.List;

public enum MainTab {
    Organization,
    FavoriteChannelList,
    AllChannelList,
    Setting;

    private static final String[] UNUSED_ORGANIZATION_TENANT_NAMES = new String[]{"nhnent", "nhn"};

    public static List<MainTab> createMainTabList(String tenantName, MemberRole role) {
        // A null tenant name skips the tenant check, but the guest role alone still removes
        // Organization.
        if ((tenantName != null && isIgnoredTenant(tenantName)) ||
                MemberRole.GEUST.equals(role)){
            return Arrays.asList(FavoriteChannelList, AllChannelList, Setting);
        } else {
            return Arrays.asList(MainTab.values());
        }
    }

    private static boolean isIgnoredTenant(String tenantName) {
        for (String unusedTenantName : UNUSED_ORGANIZATION_TENANT_NAMES) {
            // The match ignores letter case, so a tenant name differing only in case is also
            // excluded.
            if (unusedTenantName.equalsIgnoreCase(tenantName)) {
                return true;
            }
        }
        return false;
    }
}
