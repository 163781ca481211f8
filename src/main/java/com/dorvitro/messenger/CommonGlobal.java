/*
 * Process-wide singleton holding application-level helpers: a weakly held Context, a lazily
 * created Retrofit service for the push API, file URIs through a FileProvider, and a key prefixer
 * based on server mode. init must run before any method that reads the Context, since the
 * reference starts null. The push service is built once under the instance lock and rebuilt on the
 * next request after resetService drops it.
 */
package com.dorvitro.messenger;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dorvitro.messenger.util.config.HttpClientFactory;

import java.io.File;
import java.lang.ref.WeakReference;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public enum CommonGlobal {
    /**
     * The single enum constant makes this the one shared instance.
     */
    instance;

    public static final String PACKAGE_NAME_FOR_STORE = "com.dorvitro.messenger";
    public static final String PACKAGE_NAME_FOR_STORE_DORVITRO = "com.dorvitro.all";
    /**
     * The QA and debug package names append .qa and .debug to the store package name.
     */
    public static final String PACKAGE_NAME_FOR_QA_DORVITRO = PACKAGE_NAME_FOR_STORE_DORVITRO + ".qa";
    public static final String PACKAGE_NAME_FOR_DEBUG_DORVITRO = PACKAGE_NAME_FOR_STORE_DORVITRO + ".debug";

    /**
     * Held weakly, so get() can return null once the referenced Context has been collected.
     */
    private WeakReference<Context> context;

    public void init(Context context) {
        this.context = new WeakReference<>(context);
    }

    public Context getContext() {
        return this.context.get();
    }

    public synchronized void resetService() {
        // Drops the cached service so the next getToastPushService call builds a fresh client.
        toastPushService = null;
    }

    private com.dorvitro.messenger.data.api.ToastPushService toastPushService;

    private Retrofit getToastPushClient() {
        // Calls from the created service subscribe on the RxJava io scheduler by default, and
        // bodies are converted with Gson.
        return new Retrofit.Builder()
                .baseUrl("https://api-push.cloud.pridalio.com")
                .client(HttpClientFactory.getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()))
                .build();
    }

    public synchronized com.dorvitro.messenger.data.api.ToastPushService getToastPushService() {
        // Both this and resetService lock the enum instance, so concurrent callers share one
        // service.
        if (toastPushService == null) {
            toastPushService = getToastPushClient().create(com.dorvitro.messenger.data.api.ToastPushService.class);
        }
        return toastPushService;
    }

    public Uri getUriForFile(File file) {
        // FileProvider requires this authority to match a configured provider.
        return FileProvider.getUriForFile(this.context.get(),
                "com.dorvitro.messenger.fileprovider", file);
    }

    public void notifyScreenOff() {
        // Assumes init received the DMApplication instance; any other Context fails this cast.
        DMApplication application = (DMApplication) getContext();
        application.resetFirstResume();
    }


    public static String getBuildTypePrefixedKey(String key) {
        // When AppConfig.isEnabled() is true the key is used as is; otherwise it becomes the
        // server mode, an underscore and the key, keeping values for different modes apart.
        if (AppConfig.isEnabled()) {
            return key;
        }
        return AppConfig.getServerMode() + "_" + key;
    }
}
