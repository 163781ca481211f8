package com.dorvitro.messenger.ui.main.setting;

import com.dorvitro.messenger.data.PreferenceCategory;
import com.dorvitro.messenger.domain.SettingRepository;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.entity.Setting;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.network.SettingPreference;

import io.reactivex.Completable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The settings tab's changes, sent to the member's settings on the server; each is written to the
 * local SettingPreference once the server has taken it, so the screen and the notifications read
 * the same values.
 */
public class SettingActionsImpl implements SettingActions {

    /** The member preference categories the settings tab shows. */
    private static final List<String> CATEGORIES = Arrays.asList(
            PreferenceCategory.Notification.getCategory(),
            PreferenceCategory.Language.getCategory(),
            PreferenceCategory.VOIP.getCategory());

    private final SettingRepository settingRepository;

    public SettingActionsImpl(SettingRepository settingRepository) {
        this.settingRepository = settingRepository;
    }

    private static SettingPreference preference() {
        return PreferenceProvider.getCurrentSettingPreference();
    }

    /**
     * The stream (news) channel notifications.
     */
    @Override
    public Completable updateAlarm(boolean enabled) {
        return settingRepository.setEnableStream(enabled)
                .doOnComplete(() -> preference().setStreamEnable(enabled));
    }

    /**
     * VoIP call notifications.
     */
    @Override
    public Completable updatePreview(boolean enabled) {
        return settingRepository.setEnableVoip(enabled)
                .doOnSuccess(setting -> preference().setVoip(setting.isUse()))
                .ignoreElement();
    }

    /**
     * enabled false turns notifications off; otherwise preview chooses mentions only (true) or
     * every message (false). The sound and notification text stay as stored.
     */
    @Override
    public Completable updateSettings(boolean enabled, boolean preview) {
        NotificationType type = !enabled ? NotificationType.NEVER : preview ? NotificationType.MENTIONED : NotificationType.LOUD;
        SettingPreference preference = preference();
        Setting.NotificationSetting setting = Setting.NotificationSetting.builder()
                .push(type)
                .notification(preference.getNotification())
                .newMsgSound(preference.getNewMsgSound())
                .build();
        return settingRepository.setMemberSetting(setting)
                .doOnSuccess(SettingActionsImpl::apply)
                .ignoreElement();
    }

    /**
     * Replaces the stored settings with the server's: the member preferences and the stream
     * channel switch.
     */
    @Override
    public Completable clearSettings() {
        Completable memberSettings = settingRepository.getMemberSettings(new HashSet<>(CATEGORIES))
                .doOnSuccess(settings -> {
                    for (Setting setting : settings) {
                        apply(setting);
                    }
                })
                .ignoreElement();
        Completable stream = settingRepository.isStreamEnabled()
                .doOnSuccess(enabled -> preference().setStreamEnable(enabled))
                .ignoreElement();
        return Completable.concatArray(memberSettings, stream);
    }

    private static void apply(Setting setting) {
        SettingPreference preference = preference();
        if (setting instanceof Setting.NotificationSetting) {
            Setting.NotificationSetting notification = (Setting.NotificationSetting) setting;
            preference.setPushType(notification.getPush());
            preference.setNotification(notification.getNotification());
            preference.setNewMsgSound(notification.getNewMsgSound());
        } else if (setting instanceof Setting.LanguageSetting) {
            preference.setLang(((Setting.LanguageSetting) setting).getLang());
        } else if (setting instanceof Setting.VoipSetting) {
            preference.setVoip(((Setting.VoipSetting) setting).isUse());
        }
    }
}
