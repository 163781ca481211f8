package com.dorvitro.messenger.domain;

import com.dorvitro.entity.ProfileSetting;
import com.dorvitro.messenger.entity.Language;
import com.dorvitro.messenger.entity.Setting;

import io.reactivex.Single;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * setMemberSetting accepts any Setting subtype T but returns Single<Setting>, so the subtype is not
 * kept. setEnableVoip returns the narrower VoipSetting.
 */
public interface SettingRepository {

  Single<List<Setting>> getMemberSettings(Set<String> memberIds);

  Single<Boolean> isStreamEnabled();

  Single<ProfileSetting> getProfileSettings(String memberId);

  <T extends Setting> Single<Setting> setMemberSetting(T setting);

  Single<Setting.VoipSetting> setEnableVoip(boolean enableVoip);

  io.reactivex.Completable setEnableStream(boolean enabled);

  io.reactivex.Completable uploadProfileImage(String memberId, File imageFromUri);

  io.reactivex.Completable setChannelLanguage(String channelId, Setting.LanguageSetting language);

  Single<List<Language>> getSupportLanguage();
}
