/*
 * Shows notifications for ordinary, non-VoIP pushes. handlePush builds the account repositories,
 * then loads the settings of the tenant named in the payload, using the current settings if that
 * tenant is not stored. It then registers channels, sends a delivery receipt and tries the SMS and
 * call notifications. Otherwise, for a stored tenant, settings are loaded again. When title,
 * content and push type allow it, a notification is shown and a sync job is scheduled, and the
 * badge is updated in either case.
 */
package com.dorvitro.messenger.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.MultiTenantRepository;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.DataSynchronizer;
import com.dorvitro.messenger.data.api.response.DMBaseResponse;
import com.dorvitro.messenger.domain.MessageEventType;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.network.SettingPreference;
import com.dorvitro.messenger.push.channel.NotiChannel;
import com.dorvitro.messenger.push.model.AbsPushMessage;
import com.dorvitro.messenger.push.model.PushMessageCall;
import com.dorvitro.messenger.push.model.PushMessageModel;
import com.dorvitro.messenger.push.model.PushMessageSms;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.system.notification.NotificationActionReceiver;
import com.dorvitro.messenger.util.system.notification.PushNotifier;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushController {

    private LoginRepository accountManager;
    private MultiTenantRepository tenantDataSource;

    /**
     * init must run first because loadTenantSettings and the tenant checks use tenantDataSource,
     * and sendPushReceipt uses accountManager.
     */
    public void handlePush(Context context, Map data) {
        init(context);
        loadTenantSettings(data)
                .doOnSuccess(settingPreference ->
                        processPush(context, data, settingPreference))
                .subscribe();
    }

    private void processPush(Context context, Map data, SettingPreference pref) {
        // Channels are registered with this tenant's vibration setting before anything is posted.
        NotiChannel.registerAllChannels(context, pref.isVibrateEnabled());
        // The receipt is sent for every push that reaches here, whether or not a notification
        // follows, and uses the current account rather than the payload's tenant.
        sendPushReceipt();
        if (!tryShowSpecialNotification(context, data)) {
            notifyPush(context, data);
        }
    }

    /**
     * Repositories are created once per controller and reused; FcmListenerService holds a single
     * controller, so this work happens on its first push.
     */
    private void init(Context context){
        if (accountManager == null) {
            accountManager = new RepositoryHolder().getTenantContext();
        }

        if (tenantDataSource == null) {
            tenantDataSource = new RepositoryHolder().getAccountRepository(context);
        }
    }

    /**
     * 푸시 메세지의 tenantId 가 설정에 등록된 아이디를 갖는지 확인하고 등록된 값이 있을 경우
     * 해당 tenant 의 system 설정을 불러온다.
     *
     * 만일 push message 의 tenantId 가 현재 등록하지 않은 테넌트일 경우, preference load 가 되지 않는다. <br>
     * 이런 경우 default value 를 리턴한다.
     */
    private Single<SettingPreference> loadTenantSettings(Map data) {
        PushMessageModel pushMessage = PushMessageModel.fromMap(data);
        String tenantIdFromMessageKey = pushMessage.getTenantId();

        // Example: a payload whose tenant id is null or empty skips the lookup and uses the
        // current tenant's preference, delivered synchronously on the calling thread.
        if (TextUtils.isEmpty(tenantIdFromMessageKey)) {
            return Single.just(PreferenceProvider.getCurrentSettingPreference());
        }

        // If the map lacks the tenant id, filter empties the Maybe and toSingle emits the current
        // preference; otherwise that tenant's session key selects its own preference. The fallback
        // argument is evaluated when the chain is built, and results arrive on the main thread.
        return tenantDataSource.getItems()
                .filter(tenantItemMap -> tenantItemMap.containsKey(tenantIdFromMessageKey))
                .map(tenantItemMap -> tenantItemMap.get(tenantIdFromMessageKey))
                .map(accountItem -> accountItem.getSession().getKeyValue())
                .map(PreferenceProvider::getSettingPreference)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .toSingle(PreferenceProvider.getCurrentSettingPreference());

    }

    /**
     * sms, call 푸시 알림 처리. 알림을 띄운 경우 true
     */
    private boolean tryShowSpecialNotification(Context context, Map data) {
        // A null type means neither special case applies and the payload goes on to notifyPush.
        AbsPushMessage.Type type = AbsPushMessage.parseType(data);
        if (type == null) {
            return false;
        }

        if (type == AbsPushMessage.Type.sms) {
            // A parsed SMS or call push is shown only when its tenant id is a key in the account
            // map; otherwise false is returned and the payload falls through.
            PushMessageSms smsPush = PushMessageSms.fromJson(context, type.getBody());
            if (smsPush != null && isTenantLoggedIn(smsPush.getTenantId())) {
                PushNotifier.showSmsNotification(context, smsPush);
                return true;
            }
        } else if (type == AbsPushMessage.Type.call) {
            PushMessageCall callPush = PushMessageCall.fromJson(context, type.getBody());
            if (callPush != null && isTenantLoggedIn(callPush.getTenantId())) {
                PushNotifier.showCallNotification(context, callPush);
                return true;
            }
        }

        return false;
    }


    /**
     * 등록된 테넌트의 푸시일 경우 알림 처리
     */
    private void notifyPush(Context context, Map data){
        PushMessageModel pushMessage = PushMessageModel.fromMap(data);

        // Pushes for tenants absent from the account map stop here, so neither a notification nor
        // a badge update happens for them.
        if (isTenantLoggedIn(pushMessage.getTenantId())) {
            // Settings are loaded a second time, with the same tenant lookup that handlePush
            // already did.
            loadTenantSettings(data)
                    .doOnSuccess(settingPreference ->
                            showPushNotification(context, pushMessage, settingPreference))
                    .subscribe();
        }
    }

    private void showPushNotification(Context context, PushMessageModel pushMessage, SettingPreference settingPreference) {
        showNotificationIfNeeded(context, pushMessage, settingPreference);
    }

    /**
     * Blocks the calling thread until the account map is read, which can be the main thread when
     * called after the observeOn above.
     */
    private boolean isTenantLoggedIn(String tenantId) {
        return tenantDataSource.getItems()
                .map(tenantItemMap -> tenantItemMap.containsKey(tenantId))
                .blockingGet();
    }

    /**
     * Showing and syncing need a non-empty title and content and a push type of LOUD or MENTIONED;
     * other cases still reach updateBadge. The offset is sentAt minus device time, e.g. a push
     * stamped 1,500 ms before the device clock gives -1500.
     */
    private synchronized void showNotificationIfNeeded(Context context, PushMessageModel pushMessage, SettingPreference pref) {
        // setting 에서 알림이 허용된 상태라면 노티피케이션을 띄운다.
        if (StringUtils.isNotEmpty(pushMessage.getTitle())
                && StringUtils.isNotEmpty(pushMessage.getContent())
                && (NotificationType.LOUD.equals(pref.getPushType())
                || NotificationType.MENTIONED.equals(pref.getPushType()))) {
            // 푸시 발송 시간과 기기 시간의 차이를 offset 으로 제공
            NotificationActionReceiver.setSentAtOffset(pushMessage.getSentAt() - System.currentTimeMillis());
            new PushNotifier().showNotification(context, pushMessage);
            // A sync job is scheduled only for pushes that were actually shown.
            syncMessage(context, pushMessage);
        }

        updateBadge(pushMessage);
    }

    /**
     * 푸시수신 pushok 전송
     * memberId 와 tenantCode 가 있는 경우에만 전송
     */
    private void sendPushReceipt() {
        // receivedAt is captured before the request, so both log lines report the arrival time
        // rather than the response time.
        final long receivedAt = System.currentTimeMillis();

        String tenantId = accountManager.getTenantCode();
        String memberId = accountManager.getMemberId();

        // An empty memberId still passes; only a null memberId or a null or empty tenant code
        // skips the receipt.
        if (memberId != null
                && tenantId != null
                && !tenantId.isEmpty()) {
            // Sent asynchronously through the session-less service; the outcome is only logged,
            // with no retry.
            DataComponent.getSessionlessService()
                    .push(memberId)
                    .enqueue(new Callback<DMBaseResponse>() {

                        @Override
                        public void onResponse(Call<DMBaseResponse> call, Response<DMBaseResponse> response) {
                            BaseLog.d("DMPushController", "## pushok succeed. push received time : " + receivedAt);
                        }

                        @Override
                        public void onFailure(Call<DMBaseResponse> call, Throwable t) {
                            BaseLog.d("DMPushController", "## pushok failed. push received time : " + receivedAt);
                        }
                    });
        }
    }

    private void syncMessage(Context context, PushMessageModel pushMessage) {
        if (pushMessage == null)
            return;

        // The active tenant code only gates the sync; the job itself uses the push's own tenant
        // id.
        String accountId = accountManager.getTenantCode();
        if (accountId != null && !StringUtils.isEmpty(accountId)) {
            MessageEventType eventType = null;

            // Any other category leaves eventType null, and that null is still passed to
            // scheduleSyncJob.
            if (pushMessage.getCategory().equals(PushMessageModel.Category.MessageCreated))
                eventType = MessageEventType.Created;
            else if (pushMessage.getCategory().equals(PushMessageModel.Category.MessageUpdated))
                eventType = MessageEventType.Updated;
            else if (pushMessage.getCategory().equals(PushMessageModel.Category.MessageDeleted))
                eventType = MessageEventType.Deleted;

            // Below API 21 no sync job is scheduled at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DataSynchronizer.scheduleSyncJob(context, pushMessage.getTenantId(),
                        pushMessage.getChannelId(), pushMessage.getSeq(), eventType);
            }
        }
    }

    private void updateBadge(PushMessageModel pushMessage) {
        if (pushMessage == null)
            return;

        // A count of zero is still applied; only negative values leave the badge untouched.
        if (pushMessage.getBadgeCount() >= 0) {
            PushNotifier.updateBadgeCount(pushMessage.getBadgeCount());
        }
    }
}
