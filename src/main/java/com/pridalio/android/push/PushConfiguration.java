/*
 * Holds immutable push client settings built through Builder: the application context, app key,
 * service zone, country and language. The builder keeps the raw values, and the private
 * constructor fills in device defaults for country and language. Defaults therefore reflect the
 * locale when build is called, not when the builder was made.
 */
package com.pridalio.android.push;

import android.content.Context;

import com.pridalio.android.CollectorType;
import com.pridalio.android.util.LocaleUtils;

import java.util.Locale;

/**
 * Settings of a push client: app key, service zone, and the country and language sent with the
 * token. Unset (or null) country and language are those of the device's default locale.
 */
public class PushConfiguration {
    private final Context context;
    private final String appKey;
    private final CollectorType serviceZone;
    private final String country;
    private final String language;

    private PushConfiguration(Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        // The country default comes through LocaleUtils, while the language comes straight from
        // the default Locale.
        this.country = builder.country != null ? builder.country : LocaleUtils.getCountry();
        this.language = builder.language != null ? builder.language : Locale.getDefault().getLanguage();
    }

    Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public CollectorType getServiceZone() {
        return serviceZone;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public static class Builder {
        private final Context context;
        private final String appKey;
        /**
         * The zone starts as CollectorType.DEFAULT, but setServiceZone(null) stores null, unlike
         * country and language, which fall back to the device values.
         */
        private CollectorType serviceZone = CollectorType.DEFAULT;
        private String country;
        private String language;

        public Builder(Context context, String appKey) {
            // Only the application context is kept, so a configuration held for the process does
            // not hold an Activity. A null context throws here.
            this.context = context.getApplicationContext();
            this.appKey = appKey;
        }

        public Builder setServiceZone(CollectorType serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public PushConfiguration build() {
            return new PushConfiguration(this);
        }
    }
}
