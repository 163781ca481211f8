/*
 * Holds per-user app settings in a SharedPreferences file and pushes some of their changes out as
 * RxJava streams. Each instance registers a listener on its file. When a watched key is written,
 * onPreferenceChanged rereads the value through the matching getter and emits it on a
 * PublishSubject, so subscribers see only changes made after they subscribe. Ringtones are kept in
 * two static parallel lists, display names and raw resource ids, matched by index. Supported
 * languages are stored as one JSON array string and parsed back on demand, with a weakly held copy
 * that saves reparsing.
 */
package com.dorvitro.messenger.network;

import android.content.SharedPreferences;

import com.dorvitro.messenger.CommonGlobal;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.NotificationPreference;
import com.dorvitro.messenger.data.Preference;
import com.dorvitro.messenger.data.PreferenceCategory;
import com.dorvitro.messenger.entity.Language;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.Gson;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPreference extends BasePreference {

    /**
     * Backs the deprecated getInstance(), whose object uses the file name without a user id, apart
     * from the per-user objects that PreferenceCache creates.
     */
    private static SettingPreference instance;
    /**
     * Parallel to ringtoneNames: the name at index i plays the resource at index i, so both lists
     * must change together.
     */
    private static final List<Integer> ringtoneResIds = new ArrayList<>();
    private static final List<String> ringtoneNames;

    private final PublishSubject<Boolean> streamEnableSubject = PublishSubject.create();
    private final PublishSubject<String> selectedSoundSubject = PublishSubject.create();
    private final PublishSubject<String> langSubject = PublishSubject.create();
    private final PublishSubject<String> langCodeSubject = PublishSubject.create();
    private final PublishSubject<Boolean> showArchivedSubject = PublishSubject.create();
    private final Gson gson = new Gson();

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, and a
     * lambda held nowhere else could be collected and stop receiving changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Held weakly, so the parsed list can be dropped under memory pressure and rebuilt from
     * storage on the next read.
     */
    private WeakReference<List<Language>> supportLanguagesCache;

    private SettingPreference() {
        super(CommonGlobal.getBuildTypePrefixedKey(SettingPreference.class.getSimpleName()));

        preferenceListener = this::onPreferenceChanged;
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    SettingPreference(String userId) {
        // The user id is joined to the class name with an underscore, so each user gets a separate
        // file.
        super(CommonGlobal.getBuildTypePrefixedKey(SettingPreference.class.getSimpleName() + "_" + userId));

        preferenceListener = this::onPreferenceChanged;
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Only four keys are forwarded, and other writes are ignored. Each subject emits the value
     * reread from storage.
     */
    private void onPreferenceChanged(SharedPreferences sharedPreferences, String changedKey) {
        if (changedKey.equals("selected_sound_name")) {
            selectedSoundSubject.onNext(getSelectedSoundName());
        } else if (changedKey.equals("lang")) {
            langSubject.onNext(getLanguageName(getLang()));
            langCodeSubject.onNext(getLang());
        } else if (changedKey.equals("isStreamEnable")) {
            streamEnableSubject.onNext(isStreamEnable());
        } else if (changedKey.equals("isShowArchived")) {
            showArchivedSubject.onNext(isShowArchived());
        }
    }

    static {
        ringtoneResIds.add(R.raw.dorvitro_ringtone_1);
        ringtoneResIds.add(R.raw.dorvitro_ringtone_2);
        ringtoneResIds.add(R.raw.dorvitro_ringtone_3);
        ringtoneResIds.add(R.raw.dorvitro_ringtone_4);
        ringtoneResIds.add(R.raw.dorvitro_ringtone_5);
        ringtoneResIds.add(R.raw.dorvitro_ringtone_6);
        ringtoneResIds.add(R.raw.dorvitro_ringtone_7);
        ringtoneResIds.add(R.raw.dorvitro_ringtone_8);
        ringtoneResIds.add(R.raw.dorvitro_ringtone_9);
        ringtoneResIds.add(R.raw.dorvitro_ringtone_10);
        ringtoneResIds.add(R.raw.global_casino_1);
        ringtoneResIds.add(R.raw.global_casino_2);

        ringtoneNames = new ArrayList<>();
        ringtoneNames.add("Dorvitro ringtone 1");
        ringtoneNames.add("Dorvitro ringtone 2");
        ringtoneNames.add("Dorvitro ringtone 3");
        ringtoneNames.add("Dorvitro ringtone 4");
        ringtoneNames.add("Dorvitro ringtone 5");
        ringtoneNames.add("Dorvitro ringtone 6");
        ringtoneNames.add("Dorvitro ringtone 7");
        ringtoneNames.add("Dorvitro ringtone 8");
        ringtoneNames.add("Dorvitro ringtone 9");
        ringtoneNames.add("Dorvitro ringtone 10");
        ringtoneNames.add("Global casino 1");
        ringtoneNames.add("Global casino 2");
    }

    /**
     * Returns the shared static list itself, so a change made by a caller is seen by every
     * instance.
     */
    public static List<Integer> getRingtoneResIds() {
        return ringtoneResIds;
    }

    public static List<String> getRingtoneNames() {
        return ringtoneNames;
    }

    /**
     * An unknown name falls back to the first ringtone. For example, "Missing" gives index -1,
     * which becomes 0 and so "Dorvitro ringtone 1". A null name throws in equals.
     */
    public static int getRingtoneResId(String name) {
        int index = getRingtoneIndex(name);
        return getRingtoneResIds().get(index < 0 ? 0 : index);
    }

    /**
     * Linear, exact, case-sensitive search over the twelve names that returns -1 when none
     * matches.
     */
    public static int getRingtoneIndex(String name) {
        for (int i = 0; i < ringtoneNames.size(); i++) {
            if (name.equals(ringtoneNames.get(i))) {
                return i;
            }
        }
        return -1;
    }


    @Deprecated
    public static SettingPreference getInstance() {
        if (instance == null) {
            instance = new SettingPreference();
        }
        return instance;
    }

    public boolean isStreamEnable() {
        // Defaults to true when the key has never been written, as voip, vibration and
        // isShowArchived also do.
        return getBoolean("isStreamEnable", true);
    }

    public void setStreamEnable(boolean isEnabled) {
        putBoolean("isStreamEnable", isEnabled);
    }

    public NotificationType getPushType() {
        String push = getString("push");
        // An empty or missing value means NotificationType.LOUD, and any other text is parsed by
        // NotificationType.fromString.
        return StringUtils.isEmpty(push) ? NotificationType.LOUD : NotificationType.fromString(push);
    }

    public void setPushType(NotificationType notificationType) {
        // A null type is ignored and the stored value stays as it was, so applyPreferences cannot
        // erase it with a null push.
        if (notificationType != null) {
            putString("push", notificationType.toString());
        }
    }

    public boolean isVoip() {
        return getBoolean("voip", true);
    }

    public void setVoip(boolean enable) {
        putBoolean("voip", enable);
    }

    @Deprecated
    public String getNotification() {
        return getString("notification");
    }

    public void setNotification(String notification) {
        putString("notification", notification);
    }

    public String getNewMsgSound() {
        return getString("newMsgSound");
    }

    public void setNewMsgSound(String newMsgSound) {
        putString("newMsgSound", newMsgSound);
    }


    public String getLang() {
        return getString("lang");
    }

    public void setLang(String lang) {
        putString("lang", lang);
    }

    public List<Language> getSupportLanguages() {
        // Both checks are needed: the reference is null before the first read, and its target
        // becomes null once it is collected.
        if (supportLanguagesCache != null && supportLanguagesCache.get() != null) {
            return supportLanguagesCache.get();
        }

        String json = getString("support_languages");
        // With nothing stored the text parses as an empty array, so the result is an empty list
        // rather than an error.
        if (StringUtils.isEmpty(json)) {
            json = "[]";
        }

        List<Language> supportLanguages = new ArrayList<>();
        // A malformed array or element ends the loop and is logged, but the languages parsed
        // before the error are still returned and cached.
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each element is turned back into text so that Gson can map it onto Language.
                Language language = gson.fromJson(jsonObject.toString(), Language.class);
                supportLanguages.add(language);
            }
        } catch (JSONException e) {
            BaseLog.i(e.getMessage() + " / " + json);
        }

        // Cached even when empty, so an empty or broken store is not reparsed while the list stays
        // reachable.
        supportLanguagesCache = new WeakReference<>(supportLanguages);
        return supportLanguages;
    }

    public void setSupportLanguages(List<Language> supportLanguages) {
        if (supportLanguages == null) {
            return;
        }
        // The cache holds the caller's own list, so later changes to that list show up in
        // getSupportLanguages while it is reachable, though not in storage.
        supportLanguagesCache = new WeakReference<>(supportLanguages);
        putString("support_languages", gson.toJson(supportLanguages));
    }

    public String getLanguageName(String langCode) {
        // Each language's getIso8391Code is compared with langCode, and the first match's name is
        // returned. An unknown code, or no stored languages, gives the empty string, and a null
        // langCode throws.
        List<Language> languages = getSupportLanguages();
        for (Language language : languages) {
            if (langCode.equals(language.getIso8391Code())) {
                return language.getLanguage();
            }
        }

        return "";
    }

    public boolean isSendWithEnterKey() {
        return getBoolean("sendWithEnterKey");
    }

    public void setSendWithEnterKey(boolean enable) {
        putBoolean("sendWithEnterKey", enable);
    }

    public String getSelectedSoundName() {
        String soundName = getString("selected_sound_name");
        // When no sound is stored, the first ringtone name is written back, which also fires the
        // change listener so that selectedSoundSubject emits that name.
        if (StringUtils.isEmpty(soundName)) {
            soundName = getRingtoneNames().get(0);
            setSelectedSoundName(soundName);
        }
        return soundName;
    }

    public void setSelectedSoundName(String soundName) {
        putString("selected_sound_name", soundName);
    }

    public int getSelectedRingtoneResId() {
        // A stored name that matches no ringtone maps to the first ringtone's resource.
        return getRingtoneResId(getSelectedSoundName());
    }

    public boolean isVibrateEnabled() {
        return getBoolean("isVibrateEnable", true);
    }

    public void setVibrateEnabled(boolean enable) {
        putBoolean("isVibrateEnable", enable);
    }

    /**
     * Archived channels are listed unless this is turned off.
     */
    public boolean isShowArchived() {
        return getBoolean("isShowArchived", true);
    }

    public Observable<Boolean> observeShowArchived() {
        return showArchivedSubject;
    }

    /**
     * The member's own channel is listed unless this is turned off.
     */
    public boolean isShowMe() {
        return getBoolean("isShowMe", true);
    }

    public boolean isMigrated() {
        return getBoolean("isMigrated", false);
    }

    public void setMigrated(boolean migrated) {
        putBoolean("isMigrated", migrated);
    }

    /**
     * Emits only on later writes, so a subscriber should call getSelectedSoundName for the current
     * value.
     */
    public Observable<String> observeSelectedSoundName() {
        return selectedSoundSubject;
    }

    public PublishSubject<String> observeLanguageName() {
        return langSubject;
    }

    public PublishSubject<String> observeLanguageCode() {
        return langCodeSubject;
    }

    public PublishSubject<Boolean> observeStreamEnable() {
        return streamEnableSubject;
    }

    /**
     * Only the Notification and Language categories are applied, and null entries and other
     * categories are skipped.
     */
    public void applyPreferences(List<Preference> preferences) {
        for (Preference preference : preferences) {
            if (preference == null) {
                continue;
            }
            if (PreferenceCategory.Notification.getCategory().equals(preference.getCategory())) {
                // Expects a Notification entry to carry a non-null notification preference. Its
                // push type, notification and new message sound are copied, and a null push leaves
                // the stored type unchanged.
                NotificationPreference notificationPreference = preference.getNotificationPreference();
                setPushType(notificationPreference.getPush());
                setNotification(notificationPreference.getNotification());
                setNewMsgSound(notificationPreference.getNewMsgSound());
            } else if (PreferenceCategory.Language.getCategory().equals(preference.getCategory())) {
                // Writing lang fires the listener, which emits both the language name and the
                // language code.
                setLang(preference.getLanguagePreference().getLang());
            }
        }
    }
}
