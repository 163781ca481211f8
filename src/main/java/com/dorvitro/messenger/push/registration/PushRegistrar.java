/*
 * Registers the device for push through a PushUser client kept per API key, subscribes it to fixed
 * Firebase topics, and records the outcome per tenant in PushTokenStore. registerPush does nothing
 * until its Completable is subscribed. doRegister then reuses or creates an FCM client, sets the
 * tenant, and registers with advertisements allowed. The register callback stores the sent flag
 * and language and completes the stream. refreshPushRegistration clears the sent flag, then
 * re-registers only a client that already exists.
 */
package com.dorvitro.messenger.push.registration;

import android.content.Context;

import com.dorvitro.entity.LoginType;
import com.dorvitro.messenger.AppConfig;
import com.dorvitro.messenger.push.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pridalio.android.push.PushConfiguration;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushSettings;
import com.pridalio.android.push.PushTenant;
import com.pridalio.android.push.PushToken;
import com.pridalio.android.push.PushUser;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.subjects.CompletableSubject;

public class PushRegistrar {

    /**
     * Each entry gets the "/topics/" prefix in subscribeGlobalTopics, so "global" is subscribed as
     * "/topics/global".
     */
    private static final String[] GLOBAL_TOPICS = new String[]{"global"};

    public static void saveToken(String tenantId, String content) {
        PushTokenStore.saveToken(tenantId, content);
    }

    public static Completable registerPush(final Context context,
                                           final String tenantId,
                                           final String appKey, LoginType loginType,
                                           final String projectId) {
        // Deferring means registration runs once per subscription, and not when this method is
        // called.
        return Completable.defer(() -> registerWithTopics(loginType, context, appKey, projectId, tenantId));
    }

    private static CompletableSource registerWithTopics(LoginType loginType, Context context, String appKey,
                                               String projectId, String tenantId) {
        // The emitter is passed through to the register callback, so the Completable ends only
        // when the client reports back; it never signals an error.
        return Completable.create(emitter -> doRegister(loginType, context, appKey, projectId, tenantId, emitter));
    }

    private static void doRegister(LoginType loginType, Context context, String appKey,
                                   String projectId, String tenantId, CompletableEmitter emitter) {
        String apiKey = AppConfig.getApiKey(loginType);

        // Topics are subscribed before registration and whatever its result.
        subscribeGlobalTopics();
        PushUser pushClient = PushUser.get(apiKey);
        // A client already created for this API key is reused; an FCM client is built only when
        // none exists.
        if (pushClient == null) {
            pushClient = PushUser.create("FCM", new PushConfiguration.Builder(context, apiKey)
                    .build());
        }
       // The tenant is set on every call, including on a reused client.
       pushClient.setTenant(new PushTenant(appKey, projectId));

        pushClient.register(context, PushSettings.newBuilder(true)
                .setAllowAdvertisements(true)
                .setAllowNightAdvertisements(true)
                .build(),
                (result, pushToken) -> onRegisterComplete(tenantId, context, emitter, result, pushToken));
    }

    private static void onRegisterComplete(String tenantId, Context context,
                                           CompletableEmitter emitter, PushResult result,
                                           PushToken pushToken) {
        // Both branches complete the emitter, so a caller learns of failure only through the
        // stored sent flag being false.
        if (result.isSuccess()) {
            PushTokenStore.saveSentFlag(tenantId, true);
            PushTokenStore.saveLanguage(tenantId, context.getString(R.string.toast_push_language));
            BaseLog.i("RegistrationToServer Success");
        } else {
            PushTokenStore.saveSentFlag(tenantId, false);
        }
        emitter.onComplete();
    }

    private static void subscribeGlobalTopics() {
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        final String topicPrefix = "/topics/";

        for (String globalTopic : PushRegistrar.GLOBAL_TOPICS) {
            firebaseMessaging.subscribeToTopic(topicPrefix + globalTopic);
        }
    }

    public static Completable refreshPushRegistration(Context context, String appKey, String projectId,
                                                      LoginType loginType, String tenantId, boolean enableRegister) {
        // The flag is cleared before any check, so it is false after this call in every branch;
        // the callback below never sets it back to true.
        PushTokenStore.saveSentFlag(tenantId, false);
        CompletableSubject completableSubject = CompletableSubject.create();

        if (enableRegister) {
            final String apiKey = AppConfig.getApiKey(loginType);

            PushUser pushClient = PushUser.get(apiKey);
            // No client for this key means nothing to refresh, so the stream completes without
            // registering.
            if (pushClient == null) {
                return Completable.complete();
            }
            pushClient.setTenant(new PushTenant(appKey, projectId));
            // Unlike registerPush, registration starts right away, not on subscription. The
            // callback completes the subject on success and on failure alike.
            pushClient.register(context, (result, pushToken) -> {
                if (result.isFailure()) {
                    BaseLog.e(result.toString(), result.getCause());
                }
                BaseLog.e(result.toString());
                completableSubject.onComplete();
            });

            // CompletableSubject replays completion to late subscribers. hide() keeps callers from
            // completing the subject themselves.
            return completableSubject.hide();
        }

        return Completable.complete();
    }
}
