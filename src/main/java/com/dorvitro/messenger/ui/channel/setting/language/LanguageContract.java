/*
 * Declares the three roles of the language picker: the view shows a favorite list and a full list
 * and marks a selection, the use case loads languages and saves a channel or app language, and the
 * presenter receives the use case's results through its on-callbacks until destroy ends its work.
 */
package com.dorvitro.messenger.ui.channel.setting.language;

import com.dorvitro.messenger.entity.Language;
import com.dorvitro.messenger.ui.common.ErrorCallback;

import java.util.List;

public interface LanguageContract {
    interface LanguagePresenter {
        void loadLanguages();
        void onLanguagesLoaded(List<Language> languages);

        void changeLanguage(String language);
        void onAppLanguageChanged(String language);
        void onChannelLanguageChanged(String language);
        void onError(int errorCode);
        void destroy();
    }

    interface LanguageSettingUseCase {
        void loadLanguages();
        void setChannelLanguage(String channelId, String language);
        void setAppLanguage(String language);
    }

    public interface LanguageView extends ErrorCallback {
        void showLanguages(List<Language> favoriteLanguages, List<Language> allLanguages);
        void updateSelectedLanguage(String language);
    }
}
