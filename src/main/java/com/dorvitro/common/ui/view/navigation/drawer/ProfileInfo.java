/*
 * Holds the name, tenant name and image URL that NavigationFragment.bindProfile shows in the
 * drawer header; with no setters, values are fixed at construction.
 */
package com.dorvitro.common.ui.view.navigation.drawer;

public class ProfileInfo {
    private String name;
    private String tenantName;
    private String profileImageUrl;

    public ProfileInfo(String name, String tenantName, String profileImageUrl) {
        this.name = name;
        this.tenantName = tenantName;
        this.profileImageUrl = profileImageUrl;
    }

    public String getName() {
        return name;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
