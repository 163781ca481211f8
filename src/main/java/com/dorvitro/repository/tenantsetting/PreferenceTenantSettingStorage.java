/*
 * Persists per-tenant settings in one preferences store. Each value goes under a key made of a
 * fixed prefix plus the domain, so several tenants can share the store. Boolean flags are kept as
 * ints so that an entry that was never written can be told apart from false. Object settings are
 * written as Gson JSON strings, and an empty stored string is read back as null. The repository
 * calls the setters after remote fetches and uses the getters to decide whether a cached value
 * exists.
 */
package com.dorvitro.repository.tenantsetting;

import android.text.TextUtils;

import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.ForbiddenFileExtension;
import com.dorvitro.entity.FreeTrialInfo;
import com.dorvitro.entity.MessengerSetting;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.entity.Subscription;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PreferenceTenantSettingStorage implements TenantSettingLocalStorage {
    private final Preferences preferences;
    private final Map<String, ForbiddenFileExtension> forbiddenFileExtensions;
    private final Gson gson;

    PreferenceTenantSettingStorage() {
        // All keys below live in this one store; the domain suffix in each key is what separates
        // tenants.
        preferences = BasePreferences.get("tenantSetting");
        forbiddenFileExtensions = new HashMap<>();
        gson = new Gson();
    }

    @Override
    public boolean isTranslatorEnabled(String domain) {
        // Flags are tri-state ints: -1 (the default for a missing key) means never set, 0 means
        // off and 1 means on. A domain that was never written returns -1, so this reports false
        // and hasTranslatorSetting also reports false.
        return preferences.getInt(translatorKey(domain), -1) == 1;
    }

    @Override
    public boolean hasTranslatorSetting(String domain) {
        // True once setTranslatorEnabled has run for this domain with either value, which lets
        // callers skip the remote lookup.
        return preferences.getInt(translatorKey(domain), -1) != -1;
    }

    @Override
    public void setTranslatorEnabled(String domain, boolean isEnabled) {
        // Writes 1 or 0, never -1, so after this call hasTranslatorSetting holds for the domain.
        preferences.putInt(translatorKey(domain), isEnabled ? 1 : 0);
    }

    @Override
    public boolean isCommandEnabled(String domain) {
        // Same tri-state scheme as the translator flag, under the command key.
        return preferences.getInt(commandKey(domain), -1) == 1;
    }

    @Override
    public boolean hasCommandSetting(String domain) {
        return preferences.getInt(commandKey(domain), -1) != -1;
    }

    @Override
    public void setCommandEnabled(String domain, boolean videoChatEnabled) {
        preferences.putInt(commandKey(domain), videoChatEnabled ? 1 : 0);
    }

    @Override
    public MessengerSetting getMessengerSetting(String domain) {
        String settingJson = preferences.getString(messengerSettingKey(domain), "");
        // The empty-string default stands for no entry; only then is null returned instead of
        // parsing.
        return TextUtils.isEmpty(settingJson) ? null : gson.fromJson(settingJson, MessengerSetting.class);
    }

    @Override
    public void saveMessengerSetting(String domain, MessengerSetting messengerSetting) {
        String settingJson = gson.toJson(messengerSetting);
        preferences.putString(messengerSettingKey(domain), settingJson);
    }

    @Override
    public void saveBlockedServices(String domain, Map<DorvitroService, ACL> blockTargets) {
        // do nothing
    }

    @Override
    public void saveFreeTrialInfo(String domain, FreeTrialInfo freeTrialInfo) {
        String freeTrialInfoJson = gson.toJson(freeTrialInfo);
        // Stored as Gson JSON, which getFreeTrialInfo tries to read first.
        preferences.putString(FREE_TRIAL_INFO_KEY + domain, freeTrialInfoJson);
    }

    @Override
    public FreeTrialInfo getFreeTrialInfo(String domain) {
        String freeTrialInfoJson = preferences.getString(FREE_TRIAL_INFO_KEY + domain, "");
        if (TextUtils.isEmpty(freeTrialInfoJson)) {
            return null;
        }
        try {
            // Gson is tried first; a JsonSyntaxException switches to the manual parse below.
            return gson.fromJson(freeTrialInfoJson, FreeTrialInfo.class);
        } catch (JsonSyntaxException e) {
            try {
                // Fallback for JSON that Gson cannot map. It expects an expiredAt string, handed
                // to the Date(String) parser, and a boolean showConversionNotice. A missing or
                // mistyped field raises JSONException, which is logged and turned into null, the
                // same result as no cached value.
                JSONObject jsonObject = new JSONObject(freeTrialInfoJson);
                String expiredAt = jsonObject.getString("expiredAt");
                boolean showConversionNotice = jsonObject.getBoolean("showConversionNotice");
                return new FreeTrialInfo(new Date(expiredAt), showConversionNotice);
            } catch (JSONException jsonException) {
                BaseLog.i(jsonException);
                return null;
            }
        }
    }

    @Override
    public void setConferencingEnabled(String domain, boolean enabled) {
        // Same 1/0 encoding as the other flags, under the conferencing key.
        preferences.putInt(conferencingKey(domain), enabled ? 1 : 0);
    }

    @Override
    public void saveSubscriptions(String domain, Map<DorvitroService, Subscription> serviceSubscriptionMap) {
        // One key per service. An empty map writes nothing, and services absent from the map keep
        // whatever was stored for them before.
        for (Map.Entry<DorvitroService, Subscription> entry : serviceSubscriptionMap.entrySet()) {
            String subscriptionJson = gson.toJson(entry.getValue());
            preferences.putString(pricingSubscriptionKey(domain, entry.getKey()), subscriptionJson);
        }
    }

    @Override
    public PricingPlan getPricingPlan(String domain, DorvitroService service) {
        String settingJson = preferences.getString(pricingSubscriptionKey(domain, service), "");
        // The whole Subscription is stored, but only its pricing plan is returned. A missing or
        // empty entry gives null, which tells the repository to fetch remotely.
        return TextUtils.isEmpty(settingJson) ? null : gson.fromJson(settingJson, Subscription.class).getPricingPlan();
    }

    private static final String FREE_TRIAL_INFO_KEY = "tenantSetting_free_trial_info_";

    private String pricingSubscriptionKey(String domain, DorvitroService service) {
        // For domain d and a service whose name() is X, this yields
        // tenantSetting_pricing_subscription_d_X, so each service has its own entry per tenant.
        return String.format("%s%s_%s", "tenantSetting_pricing_subscription_", domain, service.name());
    }

    private String translatorKey(String domain) {
        return "tenantSetting_translator_enabled_" + domain;
    }

    private String commandKey(String domain) {
        return "tenantSetting_command_setting_" + domain;
    }

    private String conferencingKey(String domain) {
        return "tenantSetting_conferencing_enabled_" + domain;
    }

    private String messengerSettingKey(String domain) {
        return "tenantSetting_messenger_setting_" + domain;
    }
}
