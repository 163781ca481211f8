/*
 * Bundles a member id, a map of metering flags and a private SharedPreferences file, all set once
 * in the constructor and held in final fields.
 */
package com.dorvitro.common.data.metering;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Metering 설정을 보관하는 Preference
 */
public class MeteringPreferences implements MeteringMarker {

    private final SharedPreferences preferences;

    private final String memberId;
    private final Map<String, Boolean> meteringFlags;

    public MeteringPreferences(
            Application application,
            String memberId,
            Map<String, Boolean> meteringFlags) {
        this.memberId = memberId;
        // The file name is fixed, so every instance opens the same store whatever memberId it was
        // given.
        this.preferences = application.getSharedPreferences(
                "metering_setting_preference",
                Context.MODE_PRIVATE);

        this.meteringFlags = meteringFlags;
    }

}
