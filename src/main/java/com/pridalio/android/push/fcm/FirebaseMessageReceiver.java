/*
 * Handles FCM callbacks. Each incoming message is converted by FcmMessageConverter and handed to
 * MessageDispatcher along with its sender. Each new token is reported to analytics first; then, if
 * stored settings exist, it is registered again. Registration rebuilds the configuration from
 * PushPreferences (app key, zone, user ID, country, language), reuses the PushUser held for the
 * app key or creates one, and runs TokenRegistration, which logs the outcome.
 */
package com.pridalio.android.push.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.CollectorType;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.push.MessageDispatcher;
import com.pridalio.android.push.OnRegisterListener;
import com.pridalio.android.push.PushConfiguration;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushToken;
import com.pridalio.android.push.PushUser;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.preferences.PushPreferences;
import com.pridalio.android.push.token.TokenRegistration;
import com.pridalio.android.push.reporter.AnalyticsReporter;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessageReceiver extends FirebaseMessagingService {
    private static final String TAG = FirebaseMessageReceiver.class.getSimpleName();

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        ToastPushMessage pushMessage = new FcmMessageConverter(remoteMessage).toToastPushMessage(this);
        MessageDispatcher.dispatch(this, pushMessage, remoteMessage.getFrom());
    }

    @Override
    public final void onNewToken(String token) {
        PushPreferences preferences = PushPreferences.getInstance(this);
        String appKey = preferences.getAppKey();
        CollectorType zone = preferences.getServiceZone();
        String userId = preferences.getUserId();
        Map<String, Object> extras = new HashMap<>();
        // The stored FCM token is captured as oldToken, so the report shows it beside the new
        // token.
        extras.put("oldToken", preferences.getToken(this, "FCM"));
        AnalyticsReporter.report(this, LogLevel.INFO, "REGISTER", "FCM", userId, token, "FCM token updated.", null, extras);

        // Without an app key, a zone and a user ID, the new token is only reported and not
        // registered; this covers a token issued before initialization.
        if (TextUtils.isEmpty(appKey) || zone == null || TextUtils.isEmpty(userId)) {
            PushLog.i(TAG, "It's the first time that you get a token. " +
                    "Or You must initialize the ToastPush by calling ToastPush.initialize(...).");
            return;
        }

        String country = preferences.getCountry();
        String language = preferences.getLanguage();

        PushConfiguration pushOption = new PushConfiguration.Builder(this, appKey)
                .setServiceZone(zone)
                .setCountry(country)
                .setLanguage(language)
                .build();
        PushUser pushUser = PushUser.get(appKey);
        // A PushUser already held for this app key is used as is and keeps its own user ID; only a
        // newly created one gets the stored user ID.
        if (pushUser == null) {
            pushUser = PushUser.create("FCM", pushOption);
            pushUser.setUserId(userId);
        }

        // The listener only logs the result, and nothing here retries on failure.
        new TokenRegistration(this, pushUser, null, new OnRegisterListener() {
            @Override
            public void onRegister(PushResult result, PushToken token) {
                PushLog.i(TAG, String.format("onNewToken,token=%s,userId=%s, result=%s",token.getToken(),token.getUserId(),result.toString()));
            }
        }).execute();
    }
}
