/*
 * Copies nine notification settings once from the SettingPreference singleton into the current
 * setting preference. The source's migrated flag guards the copy and is set only after every value
 * is written. Later calls therefore do nothing, and an exception during the copy leaves the flag
 * unset.
 */
package com.dorvitro.messenger.migration;

import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.network.SettingPreference;

public class NotificationSettingsMigrator {

    public static void migrateSettings() {
        copySettings(SettingPreference.getInstance(), PreferenceProvider.getCurrentSettingPreference());
    }

    private static void copySettings(SettingPreference from, SettingPreference to) {
        if (!from.isMigrated()) {
            to.setSupportLanguages(from.getSupportLanguages());
            to.setVoip(from.isVoip());
            to.setStreamEnable(from.isStreamEnable());
            to.setNotification(from.getNotification());
            to.setLang(from.getLang());
            to.setNewMsgSound(from.getNewMsgSound());
            to.setPushType(from.getPushType());
            to.setSelectedSoundName(from.getSelectedSoundName());
            to.setVibrateEnabled(from.isVibrateEnabled());

            from.setMigrated(true);
        }
    }
}
