package com.dorvitro.messenger.domain;

import com.dorvitro.entity.ProfileSetting;
import com.dorvitro.messenger.entity.Language;
import com.dorvitro.messenger.entity.Setting;

import io.reactivex.z;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * setMemberSetting accepts any Setting subtype T but returns z<Setting>, so the subtype is not
 * kept. setEnableVoip returns the narrower VoipSetting.
 */
public interface SettingRepository {

  z<List<Setting>> getMemberSettings(Set<String> memberIds);

  z<Boolean> isStreamEnabled();

  z<ProfileSetting> getProfileSettings(String memberId);

  <T extends Setting> z<Setting> setMemberSetting(T setting);

  z<Setting.VoipSetting> setEnableVoip(boolean enableVoip);

  io.reactivex.a_2 setEnableStream(boolean enabled);

  io.reactivex.a_2 uploadProfileImage(String memberId, File imageFromUri);

  io.reactivex.a_2 setChannelLanguage(String channelId, Setting.LanguageSetting language);

  z<List<Language>> getSupportLanguage();
}
