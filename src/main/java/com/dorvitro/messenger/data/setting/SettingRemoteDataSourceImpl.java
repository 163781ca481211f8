/*
 * Implements the remote settings source as thin pass-throughs to two API interfaces, and its only
 * real work is building requests. Most calls go to SettingApi unchanged or wrap a boolean in a
 * request object. The channel language goes to ChannelApi instead, as a one-item preference list
 * tagged with the language category. The profile image upload turns a local file into three
 * multipart form fields.
 */
package com.dorvitro.messenger.data.setting;

import com.dorvitro.messenger.data.LanguagePreference;
import com.dorvitro.messenger.data.Preference;
import com.dorvitro.messenger.data.PreferenceCategory;
import com.dorvitro.messenger.data.ProfileSettings;
import com.dorvitro.messenger.data.ProjectPreference;
import com.dorvitro.messenger.data.SupportLanguage;
import com.dorvitro.messenger.data.api.request.RequestPreferences;
import com.dorvitro.messenger.data.api.request.RequestStreamPushPreference;
import com.dorvitro.messenger.data.api.request.RequestVoipPreferences;
import com.dorvitro.messenger.data.api.response.DMListResponse;
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.dorvitro.messenger.data.channel.api.ChannelApi;
import com.dorvitro.messenger.data.setting.api.SettingApi;
import com.dorvitro.messenger.util.common.MediaUtil;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SettingRemoteDataSourceImpl implements SettingRemoteDataSource {

    /**
     * Serves every call except setChannelLanguage.
     */
    private final SettingApi settingApi;
    /**
     * Used only by setChannelLanguage.
     */
    private final ChannelApi channelApi;

    public SettingRemoteDataSourceImpl(SettingApi settingApi, ChannelApi channelApi) {
        this.settingApi = settingApi;
        this.channelApi = channelApi;
    }

    @Override
    public Single<DMListResponse<Preference>> memberPreferences(List<String> keys) {
        return settingApi.memberPreferences(keys);
    }


    @Override
    public Single<DMListResponse<Preference>> setMemberPreferences(List<RequestPreferences> preferencesList) {
        return settingApi.setMemberPreferences(preferencesList);
    }

    @Override
    public Single<DMResponse<ProjectPreference>> streamPushPreference() {
        return settingApi.streamPushPreference();
    }

    @Override
    public Completable setStreamPushPreference(boolean useStreamChannel) {
        return settingApi.setStreamPushPreference(new RequestStreamPushPreference(useStreamChannel));
    }

    @Override
    public Single<DMResponse<Preference>> setVoipPreferences(boolean use) {
        // The updated Preference comes back in the response, and the repository reduces it to a
        // VoipSetting.
        return settingApi.setVoipPreferences(new RequestVoipPreferences(use));
    }

    @Override
    public Single<DMListResponse<SupportLanguage>> getSupportLanguages() {
        return settingApi.getSupportLanguages();
    }

    @Override
    public Single<DMResponse<Preference>> setChannelLanguage(String channelId, LanguagePreference languagePreference) {
        // Builds a single language-category entry, and Arrays.asList wraps it because the channel
        // call takes a list of preferences.
        RequestPreferences<LanguagePreference> requestPreference = new RequestPreferences<>();
        requestPreference.category = PreferenceCategory.Language.getCategory();
        requestPreference.value = languagePreference;
        return channelApi.setChannelPreferences(channelId, Arrays.asList(requestPreference));
    }

    @Override
    public Single<DMResponse<ProfileSettings>> getProfileSettings(String tenantId) {
        return settingApi.getPersonalProfileSettings(tenantId);
    }

    @Override
    public Completable uploadProfileImage(String tenantId, File file) {
        // The MIME type derived from the file sets the content type of the file part only, since
        // the name and filename parts are plain form fields.
        String mimeType = MediaUtil.getMimeType(file);
        // Both name and filename get only the last path segment from getName.
        MultipartBody.Part nameField = MultipartBody.Part.createFormData("name", file.getName());
        MultipartBody.Part fileNameField = MultipartBody.Part.createFormData("filename", file.getName());
        // This part carries the file's contents under the field "file", with the file name as its
        // filename.
        MultipartBody.Part fileField = MultipartBody.Part.createFormData("file",
                file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
        return settingApi.uploadProfileImage(tenantId, nameField, fileNameField, fileField);
    }
}
