/*
 * Persists push SDK state in PreferenceStore files. App key, user id, service zone, tenant,
 * country, language and device id live in one base file, while token and agreement live in a
 * separate file for each push type. Stores for each type are created on demand and cached, so
 * callers for the same type share one store object. The first construction of the singleton copies
 * token, locale and agreement data for the FCM and TENCENT types out of older SharedPreferences
 * files.
 */
package com.pridalio.android.push.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pridalio.android.CollectorType;
import com.pridalio.android.util.StringUtils;
import com.pridalio.android.util.PreferenceStore;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushSettings;
import com.pridalio.android.push.PushTenant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Global values live in the base preference file. Token and agreement live
 * in one file per push type, named base + "." + pushType, e.g.
 * "com.pridalio.PushCore.Preferences.FCM".
 */
public final class PushPreferences {

    private static final String TAG = "a";
    private static PushPreferences instance;

    /**
     * Lazily creates the single instance under the class lock; only the context passed on the
     * first call reaches the base store and the migration.
     */
    public static synchronized PushPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new PushPreferences(context);
        }
        return instance;
    }

    private PreferenceStore prefs;
    private Map<String, PreferenceStore> tenantPrefs;

    /**
     * The map must exist before migrateLegacy runs, because migration reads and writes tokens
     * through getPrefs.
     */
    private PushPreferences(Context context) {
        prefs = new PreferenceStore(context, getPrefsBase());
        tenantPrefs = new HashMap<>();
        migrateLegacy(context, "FCM");
        migrateLegacy(context, "TENCENT");
    }

    private String getPrefsName(String pushType) {
        return getPrefsBase() + "." + pushType;
    }

    /**
     * Returns the cached store for the type and creates it on first use; the context is only used
     * on that first call.
     */
    private PreferenceStore getPrefs(Context context, String pushType) {
        if (!tenantPrefs.containsKey(pushType)) {
            tenantPrefs.put(pushType, new PreferenceStore(context, getPrefsName(pushType)));
        }
        return tenantPrefs.get(pushType);
    }

    public String getToken(Context context, String pushType) {
        return getPrefs(context, pushType).getString("token", null);
    }

    /**
     * A null token deletes the key instead of storing null, so a later getToken reads it as
     * absent.
     */
    public void setToken(Context context, String pushType, String token) {
        PreferenceStore prefs = getPrefs(context, pushType);
        if (token == null) {
            prefs.remove("token");
        } else {
            prefs.putString("token", token);
        }
    }

    public String getAppKey() {
        return prefs.getString("app-key", null);
    }

    public void setAppKey(String appKey) {
        prefs.putString("app-key", appKey);
    }

    public String getUserId() {
        return prefs.getString("user-id", null);
    }

    public void setUserId(String userId) {
        prefs.putString("user-id", userId);
    }

    /**
     * An unset or empty stored name gives null instead of a zone; any other name is resolved
     * through CollectorType.from with CollectorType.DEFAULT as its second argument.
     */
    public CollectorType getServiceZone() {
        String serviceZoneName = prefs.getString("service-zone", null);
        if (TextUtils.isEmpty(serviceZoneName)) {
            return null;
        }
        return CollectorType.from(serviceZoneName, CollectorType.DEFAULT);
    }

    public void setServiceZone(CollectorType serviceZone) {
        prefs.putString("service-zone", serviceZone != null ? serviceZone.name() : null);
    }

    /**
     * Reads an agreement stored as JSON such as
     * {"allow-notifications":true,"allow-advertisements":false,"allow-night-advertisements":false};
     * an absent or empty value gives null.
     */
    public PushSettings getAgreement(Context context, String pushType) {
        PreferenceStore prefs = getPrefs(context, pushType);

        String json = prefs.getString("agreement", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        // getBoolean throws JSONException when a key is missing or is not a boolean, as the parser
        // does on malformed text, so a partial or corrupt entry is logged and returned as null
        // instead of being read in part.
        try {
            JSONObject jsonObject = new JSONObject(json);
            final boolean isNotificationAgreement = jsonObject.getBoolean("allow-notifications");
            final boolean isAdAgreement = jsonObject.getBoolean("allow-advertisements");
            final boolean isNightAdAgreement = jsonObject.getBoolean("allow-night-advertisements");
            return PushSettings.newBuilder(isNotificationAgreement)
                    .setAllowAdvertisements(isAdAgreement)
                    .setAllowNightAdvertisements(isNightAdAgreement)
                    .build();
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to get agreements from preferences", e);
            return null;
        }
    }

    /**
     * The agreement must not be null, since its flags are read first; the three keys written here
     * are the ones getAgreement requires.
     */
    public void setAgreement(Context context, String pushType, PushSettings agreement) {
        boolean n = agreement.isAllowNotifications();
        boolean a = agreement.isAllowAdvertisements();
        boolean b = agreement.isAllowNightAdvertisements();

        JSONObject json;
        try {
            json = new JSONObject()
                    .put("allow-notifications", n)
                    .put("allow-advertisements", a)
                    .put("allow-night-advertisements", b);
        } catch (JSONException e) {
            // On a JSON failure nothing is written, and any earlier agreement stays in place.
            PushLog.e(TAG, "fail to put agreements to preferences", e);
            return;
        }

        PreferenceStore prefs = getPrefs(context, pushType);
        prefs.putString("agreement", json.toString());
    }

    /**
     * Tenant data goes to the base file, not a file for one type; null removes it, otherwise the
     * id and user id are saved together as one JSON string.
     */
    public void setTenant(final PushTenant pushTenant) {
        if (pushTenant == null) {
            prefs.remove("tenant");
        } else {
            JSONObject json;
            try {
                json = new JSONObject()
                        .put("tenant-id", pushTenant.getId())
                        .put("tenant-user-id", pushTenant.getUserId());
            } catch (JSONException e) {
                PushLog.e(TAG, "fail to put tenant to preferences", e);
                return;
            }
            prefs.putString("tenant", json.toString());
        }
    }

    public String getCountry() {
        return prefs.getString("country", null);
    }

    public void setCountry(String country) {
        prefs.putString("country", country);
    }

    public String getLanguage() {
        return prefs.getString("language", null);
    }

    public void setLanguage(String language) {
        prefs.putString("language", language);
    }

    public String getDeviceId() {
        return prefs.getString("did", null);
    }

    public void setDeviceId(String deviceId) {
        prefs.putString("did", deviceId);
    }

    /**
     * Copies legacy data for one push type at most once: a non-empty token in the new store for
     * that type means the copy already happened.
     */
    private void migrateLegacy(Context context, String pushType) {
        if (!StringUtils.isEmpty(getToken(context, pushType))) {
            return; // already migrated?
        }

        // This local shadows the field; setCountry and setLanguage below still write to the base
        // store held by the field.
        SharedPreferences prefs = context.getSharedPreferences(
                "toast.pushsdk", Context.MODE_PRIVATE
        );

        String appKey = prefs.getString("appKey", null);
        String uid = prefs.getString("uid", null);
        // Both legacy values are needed to locate the old file for each token, so if either is
        // missing, migration ends.
        if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(uid)) {
            return; // Nothing to do.
        }

        // Builds the legacy file name: appKey "k1", uid "u1" and type FCM give
        // "toast.pushsdk.k1.u1@GCM", while TENCENT gives "toast.pushsdk.k1.u1@TENCENT".
        final StringBuilder name = new StringBuilder();
        name.append("toast.pushsdk").append(".");
        name.append(appKey).append(".").append(uid);
        name.append("@");
        if ("FCM".equals(pushType)) {
            // Legacy preferences use "GCM" for the FCM push type.
            name.append("GCM");
        } else {
            name.append(pushType);
        }

        SharedPreferences oldTokenPrefs = context.getSharedPreferences(
                name.toString(), Context.MODE_PRIVATE
        );
        String token = oldTokenPrefs.getString("token", null);
        if (StringUtils.isEmpty(token)) {
            return; // Nothing to do.
        }

        // Writing the token is what marks this type as migrated for the check at the top of the
        // method.
        setToken(context, pushType, token);
        String country = oldTokenPrefs.getString("country", null);
        if (country != null) {
            setCountry(country);
        }
        
        String language = oldTokenPrefs.getString("language", null);
        if (language != null) {
            setLanguage(language);
        }
        // Missing legacy flags default to false, so an old file without agreement keys migrates
        // with all three flags off.
        setAgreement(context, pushType,
                PushSettings.newBuilder(oldTokenPrefs.getBoolean("isNotificationAgreement", false))
                        .setAllowAdvertisements(oldTokenPrefs.getBoolean("isAdAgreement", false))
                        .setAllowNightAdvertisements(oldTokenPrefs.getBoolean("isNightAdAgreement", false))
                        .build());
        // Empties the old file for this token once its data is in the new stores; the legacy file
        // holding appKey and uid is left unchanged.
        oldTokenPrefs.edit().clear().apply();
    }

    /**
     * Name of the global file; file names for each type append "." and the push type, e.g.
     * "com.pridalio.PushCore.Preferences.TENCENT".
     */
    private String getPrefsBase() {
        return "com.pridalio.PushCore.Preferences";
    }
}
