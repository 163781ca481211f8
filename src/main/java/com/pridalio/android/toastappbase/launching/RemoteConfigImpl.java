/*
 * Keeps remote configuration in one preference store and caller-supplied defaults in another, and
 * reads typed values remote-first. fetch() re-registers a periodic background refresh and returns
 * a Completable. On subscribe, that Completable downloads the config on an IO thread, flattens the
 * JSON into keys and writes each value as a string. The parsed androidClient launching section is
 * also stored as JSON under "base_launching_info" and cached in memory. The periodic worker
 * repeats the same download-and-store but writes only to preferences.
 */
package com.pridalio.android.toastappbase.launching;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.toastappbase.httpclient.HttpResponse;
import com.pridalio.android.toastappbase.httpclient.HttpsRequest;
import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * RemoteConfig의 구현체
 * {@code RemoteConfig}를 구현하며 {@code com.pridalio.android.toastappbase.launching.RemoteConfigImpl}에서 타입 세이프 래핑 메소드 및 흐름
 * 제어 문을 구현한다. <br>
 * 원격지 설정에 값이 없을 경우 {@code BasePreferences} 에 저장된 디폴트 값을 사용한다.
 *
 * @see RemoteConfig
 * @see BasePreferences
 */
class RemoteConfigImpl implements RemoteConfig {
    private static final Gson gson = new Gson();

    private final String configUrl;

    private final Preferences remotePreferences;

    private final Preferences defaultPreferences;

    /**
     * Cache set by fetchAndStore and lazily restored from the "base_launching_info" preference by
     * getBaseLaunchingInfo.
     */
    private BaseLaunchingInfo launchingInfo;

    RemoteConfigImpl(String configUrl) {
        // The store names must match those used by RemoteConfigFetcher, which reopens
        // "remote_configs" on its own inside a worker.
        this.defaultPreferences = BasePreferences.get("default_configs");
        this.remotePreferences = BasePreferences.get("remote_configs");
        this.configUrl = configUrl;
    }

    /**
     * 정기적인 설정 불러오기를 위한 WorkManager 작업을 예약합니다.
     * WorkManager의 작업 태그를 이용하여 이전에 예약된 작업을 먼저 제거 후 다시 등록합니다.
     */
    private void scheduleFetchWork() {
        final String workTag = RemoteConfigFetcher.class.getName();
        // Cancelling by the same tag before enqueuing leaves one periodic request per tag, so
        // repeated fetch() calls do not pile up jobs.
        WorkManager.getInstance().cancelAllWorkByTag(workTag);

        final Data workerData = new Data.Builder()
                .putString("remote_config_url", this.configUrl)
                .build();
        final Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // Runs about every 12 hours, within a 3-hour flex window at the end of each period, and
        // only while a network is connected.
        final PeriodicWorkRequest request = new PeriodicWorkRequest
                .Builder(
                        RemoteConfigFetcher.class,
                        12L,
                        TimeUnit.HOURS,
                        3L,
                        TimeUnit.HOURS
        )
                .setInputData(workerData)
                .setConstraints(constraints)
                .addTag(workTag)
                .build();

        WorkManager.getInstance().enqueue(request);
    }

    /**
     * A {@code Map} 을 특정한 {@code Preferences} 인스턴스로 저장한다.
     *
     * @param preferences 저장 될 데이터를 담을 {@code Preferences} 인스턴스
     * @param configs 저장 될 데이터
     */
    private static void saveConfigs(Preferences preferences, Map<String, Object> configs) {
        for (Map.Entry<String, Object> entry : configs.entrySet()) {
            String key = entry.getKey();
            // Every value is written as a string, including numbers, booleans and nulls, so the
            // typed getters rely on their string fallbacks.
            String value = String.valueOf(entry.getValue()); // Convert null value to string "null"
            preferences.putString(key, value);
        }
    }

    /**
     * 설정 서버에 요청을 보내 원격지 설정을 수신하고 프리퍼런스로 저장한다.
     */
    private void fetchAndStore(CompletableEmitter emitter) {
        try {

            final String jsonPayload = requestConfigContent(configUrl);
            // A non-200 response yields an empty payload, so nothing is written and the emitter
            // still completes normally.
            if (!TextUtils.isEmpty(jsonPayload)) {
                // Any type of data will be converted to String type
                final Map<String, Object> map = com.github.wnameless.json.flattener.JsonFlattener.flattenAsMap(jsonPayload);
                final BaseLaunchingInfo launchingInfo = parseLaunchingInfo(jsonPayload);
                this.launchingInfo = launchingInfo;
                // Stored so a later process can rebuild the launching info without a new request.
                map.put("base_launching_info", gson.toJson(launchingInfo));

                saveConfigs(remotePreferences, map);
            }
            emitter.onComplete();
        } catch (RuntimeException e) {
            // Only RuntimeException is reported through onError; every other path completes.
            emitter.onError(e);
        }
    }

    /**
     * 응답 JSON 의 launching 항목에서 androidClient 필드를 {@code BaseLaunchingInfo} 로 변환한다.
     */
    private static BaseLaunchingInfo parseLaunchingInfo(String jsonPayload) {
        LaunchingPayload<JsonObject> payload = gson.fromJson(jsonPayload, new TypeToken<LaunchingPayload<JsonObject>>() {
        }.getType());
        BaseLaunchingInfo result = null;
        // Returns null when the response has no launching object, and that null is then serialized
        // under "base_launching_info".
        if (payload.getLaunching() != null) {
            result = gson.fromJson(payload.getLaunching().get("androidClient"),
                    new TypeToken<BaseLaunchingInfo>(){}.getType());
        }
        return result;
    }

    private static String requestConfigContent(String url) {
        HttpResponse response = new HttpsRequest(url).doRequest();
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            return "";
        } else {
            return response.getContent();
        }
    }

    @Override
    public io.reactivex.Completable fetch() {
        scheduleFetchWork();

        // Nothing is downloaded until the returned Completable is subscribed, but the periodic
        // work is scheduled as soon as fetch() is called.
        return io.reactivex.Completable.create((CompletableOnSubscribe) this::fetchAndStore)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override
    public BaseLaunchingInfo getBaseLaunchingInfo() {
        // Only the first call after construction reads preferences; later calls return the cached
        // object until fetchAndStore replaces it.
        if (launchingInfo == null) {
            final String latestJsonString = remotePreferences.getString("base_launching_info", "");
            launchingInfo = gson.fromJson(latestJsonString, BaseLaunchingInfo.class);
        }
        return launchingInfo;
    }

    @Override
    public boolean getBoolean(String key) {
        try {
            // The remote value wins, then the default, then false. If the typed read throws
            // ClassCastException, the string from getString is parsed, so "true" gives true and
            // anything else gives false.
            return remotePreferences.getBoolean(key, defaultPreferences.getBoolean(key, false));
        } catch (ClassCastException e) {
            return Boolean.parseBoolean(getString(key));
        }
    }

    @Override
    public double getDouble(String key) {
        try {
            // Uses the same lookup order with -1.0 as the final default. A string value such as
            // "2.5" is parsed in the fallback, and an unparseable one gives -1.0.
            return remotePreferences.getFloat(key, defaultPreferences.getFloat(key, -1.0F));

        } catch (ClassCastException e) {
            try {
                return Double.parseDouble(getString(key));
            } catch (NumberFormatException nfe) {
                return -1.0;
            }
        } catch (NumberFormatException e) {
            return -1.0;
        }
    }

    @Override
    public long getLong(String key) {
        try {
            // Follows the same pattern for longs: "42" parses to 42, while text such as "null"
            // ends at the -1 return below.
            return remotePreferences.getLong(key, defaultPreferences.getLong(key, -1L));
        } catch (ClassCastException e) {
            try {
                return Long.parseLong(getString(key));
            } catch (NumberFormatException nfe) {
            }
        } catch (NumberFormatException ignored) {
        }

        return -1L;
    }

    @Override
    public String getString(String key) {
        return remotePreferences.getString(key, defaultPreferences.getString(key, ""));
    }

    @Override
    public void reset() {
        // Clears both stores, so the getters fall back to false, -1 or an empty string until
        // defaults are set or a fetch stores new values.
        remotePreferences.clear();
        defaultPreferences.clear();
    }

    @Override
    public void setDefaults(Map<String, Object> defaults) {
        // Defaults are stored as strings like remote values, so a default of 5 is read back
        // through the parsing fallbacks.
        saveConfigs(defaultPreferences, defaults);
    }

    /**
     * {@code Preferences}를 {@code WorkerManager} 를 사용하여 최신화하기 위한 구현을 작업 주기에 따라
     * 수행한다.
     */
    public static class RemoteConfigFetcher extends Worker {

        private final Preferences remotePreferences;
        private final String configUrl;

        public RemoteConfigFetcher(
                Context context,
                WorkerParameters workerParams) {
            super(context, workerParams);

            // This key must match the one written by scheduleFetchWork.
            this.configUrl = workerParams.getInputData().getString("remote_config_url");
            this.remotePreferences = BasePreferences.get("remote_configs");
        }

        @Override
        public Result doWork() {
            // Failure here ends this run. A fetch that gets a non-200 status still returns success
            // below, so WorkManager does not retry it.
            if (TextUtils.isEmpty(configUrl) || remotePreferences == null) {
                return Result.failure();
            }

            final String jsonPayload = requestConfigContent(configUrl);
            if (!TextUtils.isEmpty(jsonPayload)) {
                // Any type of data will be converted to String type
                final Map<String, Object> map = com.github.wnameless.json.flattener.JsonFlattener.flattenAsMap(jsonPayload);
                final BaseLaunchingInfo launchingInfo = parseLaunchingInfo(jsonPayload);
                map.put("base_launching_info", gson.toJson(launchingInfo));

                saveConfigs(remotePreferences, map);
            }
            return Result.success();
        }
    }
}
