package com.dorvitro.login.ui.fragment.account.model;

import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;

import lombok.ToString;

/**
 * One row of the saved-account list: a stored tenant login, with the member's name and profile
 * image as its session check returned them, and whether that check passed.
 */
@ToString(exclude = "tenantItem")
public class AccountItem {

    private final MultiTenantItem tenantItem;
    private boolean valid;
    private String name;
    private String profileUrl;

    public AccountItem(boolean valid, MultiTenantItem tenantItem) {
        this.valid = valid;
        this.tenantItem = tenantItem;
        this.name = tenantItem.getName();
        this.profileUrl = tenantItem.getProfileUrl();
    }

    public String getTenantId() {
        return tenantItem.getTenantId();
    }

    public String getTenantName() {
        return tenantItem.getTenantName();
    }

    /**
     * The tenant code, or the domain for a SERVER login.
     */
    public String getTenantCode() {
        return tenantItem.getTenantCode();
    }

    public LoginType getLoginType() {
        return tenantItem.getLoginType();
    }

    public String getSessionKey() {
        return tenantItem.getSessionKey();
    }

    public String getSessionValue() {
        return tenantItem.getSessionValue();
    }

    /**
     * True for the account of the member signed in now.
     */
    public boolean isActive() {
        return tenantItem.isActive();
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }
}
