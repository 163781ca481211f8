/*
 * Implements the domain settings repository on top of the remote source, unwrapping each server
 * response envelope and converting its contents with Mapper. Reads follow the same chain: take the
 * result, take its contents or single content, then map to entities. Writes go the other way:
 * setMemberSetting picks the request category from the runtime type of the setting and then reads
 * back the first converted entry of the reply. The stream and image calls pass straight through.
 */
package com.dorvitro.messenger.data.setting;

import com.dorvitro.entity.ProfileSetting;
import com.dorvitro.messenger.data.LanguagePreference;
import com.dorvitro.messenger.data.NotificationPreference;
import com.dorvitro.messenger.data.PreferenceCategory;
import com.dorvitro.messenger.data.ProfileSettings;
import com.dorvitro.messenger.data.VoipPreference;
import com.dorvitro.messenger.data.api.request.RequestPreferences;
import com.dorvitro.messenger.data.api.response.DMListResponse;
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.dorvitro.messenger.domain.SettingRepository;
import com.dorvitro.messenger.entity.Language;
import com.dorvitro.messenger.entity.Setting;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class SettingRepositoryImpl implements SettingRepository {

    private final SettingRemoteDataSource remote;

    public SettingRepositoryImpl(SettingRemoteDataSource remote) {
        this.remote = remote;
    }


    @Override
    public Single<List<Setting>> getMemberSettings(Set<String> keys) {
        // The set is copied into a list because the remote call takes a list, so key order follows
        // the set's iteration order.
        return remote.memberPreferences(new ArrayList<>(keys))
                .map(DMListResponse::getResult)
                .map(DMListResponse.Result::getContents)
                .map(Mapper::convert);
    }

    @Override
    public <T extends Setting> Single<Setting> setMemberSetting(T data) {
        // It is a raw type so that one variable can hold whichever typed request a branch builds,
        // and it stays null when data is none of the three setting types.
        RequestPreferences requestPreferences = null;
        if (data instanceof Setting.NotificationSetting) {
            RequestPreferences<NotificationPreference> notificationPreferenceRequestPreferences = new RequestPreferences<>();
            notificationPreferenceRequestPreferences.category = PreferenceCategory.Notification.getCategory();
            notificationPreferenceRequestPreferences.value = Mapper.convert((Setting.NotificationSetting) data);
            requestPreferences = notificationPreferenceRequestPreferences;
        } else if (data instanceof Setting.LanguageSetting) {
            RequestPreferences<LanguagePreference> languagePreferenceRequestPreferences = new RequestPreferences<>();
            languagePreferenceRequestPreferences.category = PreferenceCategory.Language.getCategory();
            languagePreferenceRequestPreferences.value = Mapper.convert((Setting.LanguageSetting) data);
            requestPreferences = languagePreferenceRequestPreferences;
        } else if (data instanceof Setting.VoipSetting) {
            RequestPreferences<VoipPreference> voipPreferenceRequestPreferences = new RequestPreferences<>();
            voipPreferenceRequestPreferences.category = PreferenceCategory.VOIP.getCategory();
            voipPreferenceRequestPreferences.value = Mapper.convert((Setting.VoipSetting) data);
            requestPreferences = voipPreferenceRequestPreferences;
        }

        // A setting of any other subtype fails the returned Single instead of throwing when the
        // method is called.
        if (requestPreferences == null) {
            return Single.error(new IllegalArgumentException("settingData param is invalid type : " + data.getClass().getCanonicalName()));
        }

        return remote.setMemberPreferences(Arrays.asList(requestPreferences))
                .map(DMListResponse::getResult)
                .map(DMListResponse.Result::getContents)
                .map(Mapper::convert)
                .map(settingList -> settingList.get(0));
    }

    @Override
    public Single<List<Language>> getSupportLanguage() {
        return remote.getSupportLanguages()
                .map(DMListResponse::getResult)
                .map(DMListResponse.Result::getContents)
                .flatMapObservable(Observable::fromIterable)
                .map(Mapper::convert)
                .toList();
    }

    @Override
    public Single<Setting.VoipSetting> setEnableVoip(boolean use) {
        return remote.setVoipPreferences(use)
                .map(DMResponse::getResult)
                .map(DMResponse.Result::getContent)
                .map(Arrays::asList)
                .map(Mapper::convert)
                .flatMapObservable(Observable::fromIterable)
                .filter(setting -> setting instanceof Setting.VoipSetting)
                .map(setting -> (Setting.VoipSetting) setting)
                .singleOrError();
    }

    @Override
    public Completable setEnableStream(boolean useStreamChannel) {
        return remote.setStreamPushPreference(useStreamChannel);
    }

    @Override
    public Single<Boolean> isStreamEnabled() {
        return remote.streamPushPreference()
                .map(DMResponse::getResult)
                .map(DMResponse.Result::getContent)
                .map(project -> project.value)
                .map(value -> value.useStreamChannel);
    }

    @Override
    public Completable setChannelLanguage(String channelId, Setting.LanguageSetting language) {
        LanguagePreference languagePreference = Mapper.convert(language);
        // ignoreElement drops the returned preference, so callers see only completion or error.
        return remote.setChannelLanguage(channelId, languagePreference).ignoreElement();
    }

    @Override
    public Single<ProfileSetting> getProfileSettings(String tenantId) {
        return remote.getProfileSettings(tenantId)
                .map(DMResponse::getResult)
                .map(DMResponse.Result::getContent)
                .map(ProfileSettings::getValue)
                .map(Mapper::convert);
    }

    @Override
    public Completable uploadProfileImage(String tenantId, File file) {
        return remote.uploadProfileImage(tenantId, file);
    }
}
