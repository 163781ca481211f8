package com.dorvitro.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

/**
 * androidx.startup initializer that returns the ApiClientSetting singleton after filling its
 * User-Agent from the given context, with no dependencies on other initializers.
 */
public class ApiClientSettingInitializer implements Initializer<ApiClientSetting> {
    @NonNull
    @Override
    public ApiClientSetting create(@NonNull Context context) {
        ApiClientSetting setting = ApiClientSetting.getInstance();
        setting.init(context);
        return setting;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
