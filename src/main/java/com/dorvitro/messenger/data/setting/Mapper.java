/*
 * Translates between the network preference models and the app's Setting, Language and
 * ProfileSetting entities, in both directions, through overloads of a static convert that differ
 * only by argument type. Writes turn one Setting into one preference object, while reads turn a
 * Preference list into a Setting list, with each entry's category string choosing which private
 * builder runs. The voice flag is a boolean in Setting but a string in VoipPreference, so it is
 * written as "true" or "false" one way and compared against "true" the other way.
 */
package com.dorvitro.messenger.data.setting;

import com.dorvitro.entity.ProfileSetting;
import com.dorvitro.messenger.data.LanguagePreference;
import com.dorvitro.messenger.data.NotificationPreference;
import com.dorvitro.messenger.data.Preference;
import com.dorvitro.messenger.data.PreferenceCategory;
import com.dorvitro.messenger.data.ProfileSettings;
import com.dorvitro.messenger.data.SupportLanguage;
import com.dorvitro.messenger.data.VoipPreference;
import com.dorvitro.messenger.entity.Language;
import com.dorvitro.messenger.entity.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Mapper {

    static NotificationPreference convert(Setting.NotificationSetting notificationSetting) {
        NotificationPreference notificationPreference = new NotificationPreference();
        // A null setting yields an empty preference with no fields set rather than null, so
        // callers always get an object to send.
        if (notificationSetting != null) {
            notificationPreference.setNewMsgSound(notificationSetting.getNewMsgSound());
            notificationPreference.setPush(notificationSetting.getPush());
            notificationPreference.setNotification(notificationSetting.getNotification());
        }
        return notificationPreference;
    }

    static LanguagePreference convert(Setting.LanguageSetting languageSetting) {
        LanguagePreference languagePreference = new LanguagePreference();
        if (languageSetting != null) {
            languagePreference.setLang(languageSetting.getLang());
        }
        return languagePreference;
    }

    static VoipPreference convert(Setting.VoipSetting voipSetting) {
        VoipPreference voipPreference = new VoipPreference();
        if (voipSetting != null) {
            // Boolean.toString gives exactly "true" or "false", the form convertVoipSetting reads
            // back.
            voipPreference.setUse(Boolean.toString(voipSetting.isUse()));
        }
        return voipPreference;
    }

    static Language convert(SupportLanguage supportLanguage) {
        if (supportLanguage == null) {
            // Null input yields a Language with nothing set instead of null.
            return Language.builder().build();
        }
        return Language.builder()
                .language(supportLanguage.getLanguage())
                .iso8391Code(supportLanguage.getIso8391Code())
                .build();
    }

    static List<Setting> convert(List<Preference> preferenceList) {
        if (preferenceList == null) return Collections.emptyList();
        List<Setting> ret = new ArrayList<>();
        // Output keeps input order, but a preference whose category matches none of the three is
        // dropped, so three inputs with one unknown category give two settings.
        for (Preference preference : preferenceList) {
            if (PreferenceCategory.Notification.getCategory().equals(preference.getCategory())) {
                ret.add(convertNotificationSetting(preference));
            } else if (PreferenceCategory.Language.getCategory().equals(preference.getCategory())) {
                ret.add(convertLanguageSetting(preference));
            } else if (PreferenceCategory.VOIP.getCategory().equals(preference.getCategory())) {
                ret.add(convertVoipSetting(preference));
            }
        }
        return ret;
    }

    /**
     * Copies only the four editable flags into the ProfileSetting constructor, in the order
     * member, image, common vacation, office hour.
     */
    static ProfileSetting convert(ProfileSettings.Value value) {
        return new ProfileSetting(
                value.getProfileMember().isEditable(),
                value.getProfileImage().isEditable(),
                value.getCommonVacation().isEditable(),
                value.getOfficeHour().isEditable()
        );
    }

    private static Setting.NotificationSetting convertNotificationSetting(Preference preference) {
        NotificationPreference notificationPreference = preference.getNotificationPreference();
        return Setting.NotificationSetting.builder()
                .newMsgSound(notificationPreference.getNewMsgSound())
                .notification(notificationPreference.getNotification())
                .push(notificationPreference.getPush())
                .build();
    }
    private static Setting.LanguageSetting convertLanguageSetting(Preference preference) {
        LanguagePreference languagePreference = preference.getLanguagePreference();
        return Setting.LanguageSetting.builder()
                .lang(languagePreference.getLang())
                .build();
    }
    private static Setting.VoipSetting convertVoipSetting(Preference preference) {
        VoipPreference voipPreference = preference.getVoipPreference();
        return Setting.VoipSetting.builder()
                .use("true".equals(voipPreference.getUse()))
                .build();
    }
}
