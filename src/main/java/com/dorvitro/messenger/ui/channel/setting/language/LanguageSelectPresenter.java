/*
 * Coordinates the language picker for either one channel or the app, chosen by whether a channel
 * id is given. The constructor subscribes to channel events or to the stored app language code,
 * and each value that arrives is passed to the view as the selected language. Loading and saving
 * go through a LanguageSettingInteractor built around this presenter, which calls back into
 * onLanguagesLoaded, the two changed methods and onError. The changed methods log an analytics
 * event with the device locale language and the old and new codes, then keep the new code as
 * current.
 */
package com.dorvitro.messenger.ui.channel.setting.language;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.analytics.EventSetting;
import com.dorvitro.messenger.domain.ChannelEvent;
import com.dorvitro.messenger.domain.ChannelEventType;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.SettingRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.Language;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSelectPresenter implements LanguageContract.LanguagePresenter {
    private final LanguageContract.LanguageView view;
    private final LanguageContract.LanguageSettingUseCase interactor;
    private final ChannelRepository channelRepository;

    private final String channelId;
    /**
     * Last known selected code, used as the old value in the change analytics; the constructor
     * sets it, or an empty string, only in app mode.
     */
    private String currentLanguage;

    private boolean disposed = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MutableLiveData<ChannelEvent> eventLiveData = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    @SuppressWarnings("WeakerAccess")
    LanguageSelectPresenter(LanguageContract.LanguageView view, String channelId, String currentLanguage, ChannelRepository channelRepository, SettingRepository settingRepository) {
        this.view = view;
        this.interactor = new LanguageSettingInteractor(this, settingRepository);
        this.channelRepository = channelRepository;

        // A null channel id selects app mode; changeLanguage also treats an empty id as app mode.
        if(channelId != null) {
            this.channelId = channelId;
            subscribeChannelEvents();
        } else {
            this.channelId = null;
            this.currentLanguage = currentLanguage == null? "" : currentLanguage;
            subscribeAppLanguage();
        }
    }

    private void subscribeChannelEvents() {
        // Events are read on the io scheduler and delivered on the main thread, so onChannelEvent
        // calls the view directly.
        disposables.add(channelRepository.getChannelEvent()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChannelEvent, this::onError));

    }

    private void onChannelEvent(ChannelEvent event) {
        if(view == null || disposed) return;
        // Only language changes for this presenter's channel reach the view; other event types and
        // other channels are ignored.
        if(event.getType().equals(ChannelEventType.LANGUAGE_CHANGED)) {
            Channel channel = event.getChannel();
            if(this.channelId.equals(channel.getChannelId())) {
                view.updateSelectedLanguage(channel.getLanguage());
            }
        }
    }

    private void subscribeAppLanguage() {
        // Each code that this stream emits replaces the view's selection, on the main thread.
        disposables.add(PreferenceProvider.getCurrentSettingPreference().observeLanguageCode()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAppLanguageLoaded, this::onError));
    }

    private void onAppLanguageLoaded(String language) {
        if(view == null || disposed) return;
        view.updateSelectedLanguage(language);
    }

    private void onError(Throwable throwable) {
        // Stream errors are only logged; unlike onError(int), the view is not told.
        BaseLog.w(throwable);
    }

    @Override
    public void loadLanguages() {
        interactor.loadLanguages();
    }

    @Override
    public void changeLanguage(String language) {
        if(StringUtils.isNotEmpty(channelId)) {
            BaseLog.d("Presenter", "putChannelLanguage");
            interactor.setChannelLanguage(channelId, language);
        } else {
            BaseLog.d("Presenter", "putAppLanguage");
            interactor.setAppLanguage(language);
        }
    }

    @Override
    public void destroy() {
        // Raises the flag and disposes the subscriptions. Each callback still checks the flag
        // before touching the view.
        disposed = true;
        disposables.dispose();
    }

    @Override
    public void onLanguagesLoaded(List<Language> languages) {
        // The favorites are a fixed list of four entries rebuilt on each call, followed by a copy
        // of the loaded list, so a favorite also shows up in the full list when the loaded list
        // contains it.
        if(disposed) return;
        Context context = DMApplication.instance;
        List<Language> favoriteLanguages = new ArrayList<>();
        favoriteLanguages.add(Language.builder().language(context.getString(R.string.korean)).iso8391Code("ko").build());
        favoriteLanguages.add(Language.builder().language(context.getString(R.string.english)).iso8391Code("en").build());
        favoriteLanguages.add(Language.builder().language(context.getString(R.string.japanese)).iso8391Code("ja").build());
        favoriteLanguages.add(Language.builder().language(context.getString(R.string.chinese)).iso8391Code("zh-CN").build());

        List<Language> allLanguages = new ArrayList<>(languages);
        view.showLanguages(favoriteLanguages, allLanguages);
    }

    @Override
    public void onAppLanguageChanged(String language) {
        // Example: device locale ja, current ko and new en log "ja, ko > en".
        AnalyticsHolder.logEventWithParam(EventSetting.SettingChangeLanguage, currentLanguageCode() + ", " + currentLanguage + " > " + language);
        currentLanguage = language;
    }

    @Override
    public void onChannelLanguageChanged(String language) {
        AnalyticsHolder.logEventWithParam(EventChat.ChatChangeLanguage, currentLanguageCode() + ", " + currentLanguage + " > " + language);
        currentLanguage = language;
    }

    private String currentLanguageCode() {
        Locale locale =  DMApplication.instance.getLocale();
        // A null locale leaves an empty prefix in the analytics text.
        if(locale == null) return "";
        return locale.getLanguage();
    }
    @Override
    public void onError(int errorCode) {
        if(disposed) return;
        // Posting defers the view call, so the flag is checked again inside the runnable in case
        // destroy ran before it executed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(disposed) return;
                view.onError(errorCode);
            }
        });

    }
}
