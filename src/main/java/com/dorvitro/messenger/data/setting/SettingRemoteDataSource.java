/*
 * Declares the remote calls behind the settings repository: reading and writing member
 * preferences, the stream push and voice flags, supported languages, a per-channel language, and
 * the tenant profile settings and image. Calls return a Single wrapped in the server response
 * types, or a Completable where nothing comes back.
 */
package com.dorvitro.messenger.data.setting;

import com.dorvitro.messenger.data.LanguagePreference;
import com.dorvitro.messenger.data.Preference;
import com.dorvitro.messenger.data.ProfileSettings;
import com.dorvitro.messenger.data.ProjectPreference;
import com.dorvitro.messenger.data.SupportLanguage;
import com.dorvitro.messenger.data.api.request.RequestPreferences;
import com.dorvitro.messenger.data.api.response.DMListResponse;
import com.dorvitro.messenger.data.api.response.DMResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

public interface SettingRemoteDataSource {

    Single<DMListResponse<Preference>> memberPreferences(List<String> keys);

    Single<DMListResponse<Preference>> setMemberPreferences(List<RequestPreferences> preferencesList);

    Single<DMResponse<ProjectPreference>> streamPushPreference();

    /**
     * As a Completable, it tells callers only whether the call succeeded, not what value was
     * stored.
     */
    Completable setStreamPushPreference(boolean useStreamChannel);

    Single<DMResponse<Preference>> setVoipPreferences(boolean use);

    Single<DMListResponse<SupportLanguage>> getSupportLanguages();

    Single<DMResponse<Preference>> setChannelLanguage(String channelId, LanguagePreference languagePreference);

    Single<DMResponse<ProfileSettings>> getProfileSettings(String tenantId);

    Completable uploadProfileImage(String tenantId, File file);
}
