/*
 * Receives Firebase Cloud Messaging messages and routes each one. A payload the command handler
 * recognises is run as a command and not logged. Any other payload is parsed into a
 * PushMessageModel and sent to the VoIP handler or to PushController. It is then recorded together
 * with the device's notification and ringer state. New tokens are saved under the current
 * session's key.
 */
package com.dorvitro.messenger.push;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.push.model.PushMessageModel;
import com.dorvitro.messenger.push.registration.PushRegistrar;
import com.dorvitro.messenger.push.voip.VoipCallPushHandler;
import com.dorvitro.messenger.util.common.AppInfoUtils;
import com.dorvitro.repository.RepositoryHolder;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.toastappbase.launching.BaseLaunching;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Map;

public class FcmListenerService extends FirebaseMessagingService {

    private PushComponentHolder componentHolder;

    private PushController pushController;
    private RepositoryHolder repositoryComponent;
    private LoginRepository accountManager;
    private VoipCallPushHandler pushRouter;

    /**
     * DMApplication.instance is read here, at construction, and that same value is passed to the
     * VoIP handler for every later message.
     */
    public FcmListenerService() {
        repositoryComponent = new RepositoryHolder();
        accountManager = repositoryComponent.getTenantContext();
        pushController = new PushController();
        pushRouter = new VoipCallPushHandler(repositoryComponent, AppInfoUtils.getVersionName(), DMApplication.instance);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        if (getPushCommandHandler().isCommandMessage(data)) {
            handleCommand(data);
        } else {
            // The model is parsed once and reused both for routing and for the receipt log below.
            PushMessageModel pushMessage = PushMessageModel.fromMap(data);
            if (pushRouter.isVoipCallPush(pushMessage)) {
                pushRouter.handleVoipPush(DMApplication.instance, pushMessage);
            } else {
                pushController.handlePush(DMApplication.instance, data);
            }
            // Logging runs for VoIP and ordinary pushes alike, after the chosen handler returns.
            recordReceivedPush(pushMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        BaseLog.d("newToken : " + token);
        // The token is stored under the session key of whichever tenant context is current at this
        // moment.
        PushRegistrar.saveToken(accountManager.getSession().getKeyValue(), token);
    }

    private void handleCommand(Map data) {
        String command = getPushCommandHandler().getCommandName(data);
        // Command names other than these two are ignored; the remote config fetch swallows its own
        // errors and its subscription is not kept.
        if (command.equals("refresh_remote_config")) {
            BaseLaunching.getRemoteConfig().fetch()
                    .onErrorComplete()
                    .subscribe();
        } else if (command.equals("send_push_history")) {
            getPushCommandHandler().executeCommand(data, getPushLogger());
        }
    }

    /**
     * push log
     */
    private void recordReceivedPush(PushMessageModel pushMessage) {
        // Background means the process lifecycle is below STARTED, so no activity of the app is
        // currently started.
        final boolean isBackground = !ProcessLifecycleOwner.get()
                .getLifecycle()
                .getCurrentState()
                .isAtLeast(Lifecycle.State.STARTED);

        // These defaults stay on older releases: IMPORTANCE_HIGH before API 24 (N), where
        // getImportance is unavailable, and INTERRUPTION_FILTER_UNKNOWN before API 23 (M).
        int importance = NotificationManager.IMPORTANCE_HIGH;
        int interruptionFilter = NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
        NotificationManager nm = (NotificationManager)getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = nm.getImportance();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            interruptionFilter = nm.getCurrentInterruptionFilter();
        }
        String pushType = PreferenceProvider.getCurrentSettingPreference()
                .getPushType()
                .toString();
        int ringerMode = ((AudioManager)getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE))
                .getRingerMode();
        getPushLogger().recordPush(pushMessage, isBackground, importance, ringerMode, interruptionFilter, pushType);
    }

    /**
     * Both getters create componentHolder on first use; the holder keeps its provider, and the
     * provider its logger and handler, in static fields, so every service instance shares them.
     */
    private PushLogSink getPushLogger() {
        if (componentHolder == null) {
            componentHolder = new PushComponentHolder();
        }
        return componentHolder.getPushLogger();
    }

    private PushCommandHandler getPushCommandHandler() {
        if (componentHolder == null) {
            componentHolder = new PushComponentHolder();
        }
        return componentHolder.getPushCommandHandler();
    }
}
