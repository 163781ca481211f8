package com.pridalio.android.push;

import android.content.Context;

import com.pridalio.android.push.preferences.PushPreferences;

/**
 * What a token registration works with: the configuration, the provider, the user and tenant,
 * and the token and agreement stored for the provider's push type.
 */
public abstract class PushInstance {
    private final PushConfiguration configuration;
    private final PushService provider;
    private volatile String userId;
    private volatile PushTenant tenant;

    protected PushInstance(PushConfiguration configuration, PushService provider) {
        this.configuration = configuration;
        this.provider = provider;
    }

    public PushConfiguration getConfiguration() {
        return configuration;
    }

    public PushService getProvider() {
        return provider;
    }

    public String getPushType() {
        return provider.getPushType();
    }

    public String getUserId() {
        return userId;
    }

    protected void setUserIdValue(String userId) {
        this.userId = userId;
    }

    public PushTenant getTenant() {
        return tenant;
    }

    /**
     * A null tenant removes it; the stored tenant follows.
     */
    protected void setTenantValue(PushTenant tenant) {
        this.tenant = tenant;
        PushPreferences.getInstance(getContext()).setTenant(tenant);
    }

    /**
     * The provider token stored after the last successful registration, or null.
     */
    public String getToken() {
        return PushPreferences.getInstance(getContext()).getToken(getContext(), getPushType());
    }

    /**
     * The agreement stored with the last successful registration, or null.
     */
    public PushSettings getAgreement() {
        return PushPreferences.getInstance(getContext()).getAgreement(getContext(), getPushType());
    }

    protected Context getContext() {
        return configuration.getContext();
    }
}
