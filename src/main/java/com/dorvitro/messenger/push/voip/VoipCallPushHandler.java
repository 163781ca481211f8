/*
 * Handles VoIP-call push messages. When both the phone and the app's VoIP connection are idle, it
 * confirms the room with the server and opens the call screen and an incoming-call notification;
 * otherwise it tells the server the callee is busy. The constructor builds a
 * MultiTenantItemManager from repositories taken from RepositoryHolder. startVoipRoom checks the
 * tenant session on the io scheduler, calls voipRoom and handles the answer on the main thread.
 * getVoipApi picks the API for the push's tenant, falling back to the default one. Every outcome
 * is reported only through logs and analytics events.
 */
package com.dorvitro.messenger.push.voip;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.MultiTenantRepository;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.api.VoipApi;
import com.dorvitro.messenger.data.api.request.RequestVoipCancel;
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.dorvitro.messenger.multitenant.MultiTenantItemManager;
import com.dorvitro.messenger.mvoip.VoipTagFactory;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.ui.CallActivity;
import com.dorvitro.messenger.push.model.PushMessageModel;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.system.notification.PushNotifier;
import com.dorvitro.repository.RepositoryHolder;
import com.dorvitro.tenant.TenantRepository;
import com.google.gson.JsonElement;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.Map;

@SuppressWarnings({"unused", "ResultOfMethodCallIgnored", "FieldCanBeLocal"})
public class VoipCallPushHandler {
    // Appended to analytics parameters on failures, such as "room(version/busy)".
    private final String versionName;
    // Supplies this member's id for log tags and for the busy-cancel request.
    private final LoginRepository accountManager;
    private final MultiTenantRepository multiTenantSource;
    private final MultiTenantItemManager tenantUseCase;

    public VoipCallPushHandler(@NonNull RepositoryHolder source, @NonNull String vName,
                               @NonNull Context context) {
        this.versionName = vName;
        this.accountManager = source.getTenantContext();
        this.multiTenantSource = source.getAccountRepository(context);
        TenantRepository repository =
                new TenantRepository(
                        multiTenantSource,
                        accountManager,
                        accountManager.getAccountRepository());
        this.tenantUseCase =
                new MultiTenantItemManager(repository, DataComponent.getMessengerValidator());
    }

    // Only the type "voipcall" matches; a null or empty type answers false.
    public boolean isVoipCallPush(PushMessageModel pushMessage) {
        final String messageType = pushMessage.getType();
        if (StringUtils.isEmpty(messageType)) {
            return false;
        }

        switch (messageType) {
            case "voipcall":
                return true;
            default:
                return false;
        }
    }

    // Expects a non-null type: buildLogPrefix calls equals on it, and a switch on a null String
    // throws.
    public void handleVoipPush(@NonNull Context context, PushMessageModel pushMessage) {
        String type = pushMessage.getType();
        BaseLog.w(buildLogPrefix(pushMessage) + "push : type " + type);

        switch (type) {
            case "voipcall":
                // Without a room id, neither a busy reply nor a room start happens.
                if (StringUtils.isEmpty(pushMessage.getRoomId())) {
                    BaseLog.w(buildLogPrefix(pushMessage) + "roomId error.");
                    break;
                }
                TelephonyManager tm =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A busy reply is sent if either a phone call is in progress or the VoipRepository
                // already has a connection.
                if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE &&
                        VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.NONE) {
                    startVoipRoom(context, pushMessage);
                } else {
                    notifyCallBusy(pushMessage);
                }
                break;
            default:
                break;
        }
    }

    private void notifyCallBusy(@NonNull PushMessageModel pushMessage) {
        BaseLog.w(buildLogPrefix(pushMessage) + "requestStateBusy");
        final String roomId = pushMessage.getRoomId();
        AnalyticsHolder.logEventWithParam(EventChat.ChatCallFailed,
                roomId + "(" + versionName + "/busy)");
        RequestVoipCancel voipCancelInfo = new RequestVoipCancel();
        // The caller id fills both opponentId and sender, and this member is the receiver.
        voipCancelInfo.opponentId = pushMessage.getSenderId();
        voipCancelInfo.sender = pushMessage.getSenderId();
        voipCancelInfo.receiver = accountManager.getMemberId();
        BaseLog.i(VoipRepository.instance.getLogKey() + "cancel : type = busy");
        // Runs on the caller's thread, because getVoipApi blocks there. The returned content is
        // only logged, and onErrorComplete keeps a logged error from reaching the bare
        // subscribe().
        getVoipApi(pushMessage.getTenantId())
                .voipCancel(roomId, "busy", voipCancelInfo)
                .map(DMResponse::getResult)
                .map(DMResponse.Result::getContent)
                .doOnError(VoipCallPushHandler::logCancelError)
                .doOnSuccess(VoipCallPushHandler::logCancelSuccess)
                .ignoreElement()
                .onErrorComplete()
                .subscribe();
    }

    private static void logCancelError(@NonNull Throwable throwable) {
        BaseLog.e(VoipRepository.instance.getLogKey() +
                " cancel error:" + throwable.getMessage());
    }

    private static void logCancelSuccess(@NonNull JsonElement element) {
        BaseLog.i(VoipRepository.instance.getLogKey() + " cancel success:" + element);
    }

    private void startVoipRoom(@NonNull final Context context,
                               @NonNull final PushMessageModel pushMessage) {
        BaseLog.w(buildLogPrefix(pushMessage) + "voipRoom");
        String tenantId = pushMessage.getTenantId();
        // The session check and room request run on io. The result is observed on the main thread,
        // because it starts an activity and posts a notification.
        tenantUseCase.isSessionActive(tenantId)
                .subscribeOn(Schedulers.io())
                .flatMap(isActiveSession ->
                        switchTenantAndCreateRoom(tenantId, pushMessage, isActiveSession))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onVoipRoomResult(context, pushMessage, result),
                        error -> logVoipRoomFailure(pushMessage, error));

    }

    private SingleSource<JsonElement> switchTenantAndCreateRoom(@NonNull String tenantId,
                                             @NonNull PushMessageModel pushMessage, Boolean active) {
        if (active) {
            DataComponent.clearActiveLoginInfo();
            return getVoipApi(tenantId)
                    .voipRoom(pushMessage.getRoomId())
                    .map(DMResponse::getResult)
                    .map(DMResponse.Result::getContent);
        } else {
            // An inactive session becomes an error, so the flow goes to logVoipRoomFailure instead
            // of onVoipRoomResult.
            return Single.error(new RuntimeException("Can not change active tenant. : " + tenantId));
        }
    }

    private void onVoipRoomResult(@NonNull Context context,
                                  @NonNull PushMessageModel pushMessage, JsonElement element) {
        // The call is shown only if the response has a "result" field that reads as true; a
        // missing or false value records an analytics failure and logs it.
        JsonElement itemJo = VoipApi.convertJsonElement(element).get("result");
        if (itemJo != null && itemJo.getAsBoolean()) {
            // Incoming pushes always open as a voice call, passed as the enum ordinal.
            int callType = VoipRepository.CALL_TYPE.VOICE_CALL.ordinal();
            startCallActivity(context, pushMessage, callType);
            showIncomingCallNotification(context, pushMessage);
        } else {
            AnalyticsHolder.logEventWithParam(EventChat.ChatCallFailed,
                    pushMessage.getRoomId() + "(" + versionName + "/voipRoom fail)");
            BaseLog.e(buildLogPrefix(pushMessage) + "voipRoom not exist:" + pushMessage.getRoomId());
        }
    }

    private void logVoipRoomFailure(@NonNull PushMessageModel pushMessage,
                                    @NonNull Throwable throwable) {
        BaseLog.e(buildLogPrefix(pushMessage) + "voipRoom onFail:", throwable.getMessage());
    }

    // A null or empty tenant id uses the default API. Otherwise the tenant's item is looked up in
    // the map from getItems, and the default API is used if it is absent. blockingGet stalls the
    // calling thread until getItems answers.
    private VoipApi getVoipApi(String tid) {
        if (TextUtils.isEmpty(tid)) {
            return DataComponent.getVoipApi();
        }
        return multiTenantSource.getItems()
                .filter(map -> containsTenant(tid, map))
                .map(map -> getTenantItem(tid, map))
                .map(DataComponent::getVoipApi)
                .blockingGet(DataComponent.getVoipApi());
    }

    private static boolean containsTenant(@NonNull String tenantId, Map map) {
        return map.containsKey(tenantId);
    }

    private static MultiTenantItem getTenantItem(@NonNull String tenantId, Map map) {
        // Raw map: a value that is not a MultiTenantItem throws ClassCastException here.
        return (MultiTenantItem) map.get(tenantId);
    }

    private void showIncomingCallNotification(Context context, PushMessageModel push) {
        String roomId = push.getRoomId();
        String senderId = push.getSenderId();
        String name = push.getSenderName();
        // Above Android 9 (API 28) a dedicated incoming-call notification is shown, and below it a
        // foreground call notification. This uses the same split as the intent action in
        // startCallActivity, so both must change together.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            PushNotifier.showIncomingCall(context, roomId, senderId, name);
        } else {
            PushNotifier.showCallForeground(context, name, true);
        }
    }

    private void startCallActivity(Context context, PushMessageModel pushMessage, int call_type) {
        BaseLog.e(buildLogPrefix(pushMessage) + "startVoipConnect");

        Intent intent = new Intent(context, CallActivity.class);
        // The action tells CallActivity which of the two notification paths in
        // showIncomingCallNotification was taken.
        intent.setAction(Build.VERSION.SDK_INT > Build.VERSION_CODES.P ?
                "ACTION_INCOMING_CALL_SERVICE_ALREADY_STARTED" : "ACTION_INCOMING_CALL");
        // Required because the context may not be an Activity, and Android only starts an activity
        // from a non-Activity context with this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DATA_ROOM_ID", pushMessage.getRoomId());
        intent.putExtra("DATA_SENDER_ID", pushMessage.getSenderId());
        intent.putExtra("DATA_SENDER_NAME", pushMessage.getSenderName());
        intent.putExtra("DATA_CALL_TYPE", call_type);

        context.startActivity(intent);
    }

    private String buildLogPrefix(@NonNull PushMessageModel pushMessage) {
        final String myMemberId = accountManager.getMemberId();
        // For "voipcall" the tag is built from room, sender and this member. Other types use room,
        // this member and an empty string; only the log line in handleVoipPush reaches that
        // branch.
        if (pushMessage.getType().equals("voipcall")) {
            return VoipTagFactory.buildVoipTag(pushMessage.getRoomId(),
                    pushMessage.getSenderId(), myMemberId);
        } else {
            return VoipTagFactory.buildVoipTag(pushMessage.getRoomId(), myMemberId, "");
        }
    }
}
