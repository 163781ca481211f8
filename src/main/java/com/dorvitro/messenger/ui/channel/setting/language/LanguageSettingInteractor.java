/*
 * Loads the supported language list and saves a channel or app language, reporting each result to
 * the presenter. Languages come from the cached preference list when that list is non-empty;
 * otherwise they are fetched from the setting repository, cached and delivered on the main thread.
 * Save results and failures are also delivered on the main thread, and each failure becomes an
 * integer code for presenter.onError.
 */
package com.dorvitro.messenger.ui.channel.setting.language;

import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.data.error.HttpException;
import com.dorvitro.messenger.domain.SettingRepository;
import com.dorvitro.messenger.entity.Language;
import com.dorvitro.messenger.entity.Setting;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class LanguageSettingInteractor implements LanguageContract.LanguageSettingUseCase {
    private final SettingRepository settingRepository;
    private final LanguageContract.LanguagePresenter presenter;
    public LanguageSettingInteractor(LanguageContract.LanguagePresenter presenter, SettingRepository settingRepository) {
        this.presenter = presenter;
        this.settingRepository = settingRepository;
    }

    @Override
    public void loadLanguages() {
        List<Language> languages = PreferenceProvider.getCurrentSettingPreference().getSupportLanguages();
        // A null or empty cache counts as missing, so an empty server reply is fetched again on
        // the next load.
        if(languages == null || languages.isEmpty()) {
            // The list is cached in doOnSuccess, before the switch to the main thread, so it is
            // stored even if the presenter then ignores it because it is disposed.
            settingRepository.getSupportLanguage()
                    .doOnSuccess(loaded -> saveSupportLanguages(loaded))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(presenter::onLanguagesLoaded, LanguageSettingInteractor.this::onError);
        } else {
            // Cached languages reach the presenter synchronously on the caller's thread.
            presenter.onLanguagesLoaded(languages);
        }
    }

    private static void saveSupportLanguages(List languages) {
        PreferenceProvider.getCurrentSettingPreference().setSupportLanguages(languages);
    }

    @Override
    public void setChannelLanguage(String channelId, String language) {
        Setting.LanguageSetting languageSetting = Setting.LanguageSetting.builder().lang(language).build();
        settingRepository.setChannelLanguage(channelId, languageSetting).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> onChannelLanguageSet(language),
                        LanguageSettingInteractor.this::onError);
    }

    private void onChannelLanguageSet(String language) {
        presenter.onChannelLanguageChanged(language);
    }

    @Override
    public void setAppLanguage(String language) {
        Setting.LanguageSetting languageSetting = Setting.LanguageSetting.builder().lang(language).build();
        // ignoreElement drops the returned value, so only completion or failure matters here, as
        // in the channel call.
        settingRepository.setMemberSetting(languageSetting).ignoreElement().observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> onAppLanguageSet(language),
                        LanguageSettingInteractor.this::onError);
    }

    private void onAppLanguageSet(String language) {
        presenter.onAppLanguageChanged(language);
    }

    private void onError(Throwable throwable) {
        BaseLog.w(throwable);
        // Failures map to codes: -5 for an HttpException, the exception's own code for a
        // DMException, and -1 for anything else.
        int errorCode = -1;
        if(throwable instanceof HttpException) {
            errorCode = -5;
        } else if(throwable instanceof DMException) {
            errorCode = ((DMException)throwable).getErrorCode();
        }
        presenter.onError(errorCode);
    }
}
