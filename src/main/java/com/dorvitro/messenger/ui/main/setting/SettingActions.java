/*
 * Declares Completable operations that update alarm and preview settings, singly or together, and
 * clear them.
 */
package com.dorvitro.messenger.ui.main.setting;

import io.reactivex.Completable;

public interface SettingActions {

  Completable updateAlarm(boolean enabled);

  Completable updatePreview(boolean enabled);

  Completable updateSettings(boolean enabled, boolean preview);

  Completable clearSettings();
}
