/*
 * Handles the read and reply buttons on message notifications. The two static factories serialise
 * a small model to JSON inside a broadcast intent, and onReceive picks the read or reply path by
 * the intent action. Both paths look up the tenant's account item and then call that tenant's
 * channel or message repository on a background scheduler. Reads cancel the notification and mark
 * the channel read with retries. Replies send the text, then either repost the notification with
 * the user's own message or show an error notification.
 */
package com.dorvitro.messenger.util.system.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.RemoteInput;

import com.dorvitro.account.MultiTenantRepository;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.push.model.PushMessageModel;
import com.dorvitro.repository.RepositoryHolder;
import com.google.gson.Gson;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.CompletableSource;

public class NotificationActionReceiver extends BroadcastReceiver {
    private static final Gson gson = new Gson();
    /**
     * Milliseconds added to the sentAt of reposted reply messages. It is static, so every receiver
     * instance shares it, and it stays 0 until setSentAtOffset is called. Error messages do not
     * use it.
     */
    private static long sentAtOffset;

    public static void setSentAtOffset(long offset) {
        sentAtOffset = offset;
    }

    private enum Action {
        READ,
        REPLY
    }

    public static PendingIntent createReadPendingIntent(Context context, String channelId, long lastSeq, String tenantId) {
        ReadActionModel model = new ReadActionModel(channelId, lastSeq, tenantId);
        Intent intent = new Intent(context, NotificationActionReceiver.class);
        intent.setAction(Action.READ.name());
        intent.putExtra("EXTRA_PARAM", gson.toJson(model));
        // The request code comes from the channel, and Android counts the action when matching
        // PendingIntents, so each channel keeps one read and one reply PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the JSON extra, so the newest lastSeq wins.
        return PendingIntent.getBroadcast(context, PushNotifier.notificationId(channelId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createReplyPendingIntent(Context context, boolean isOneToOne, String channelId, String title, String tenantId) {
        ReplyActionModel model = new ReplyActionModel(channelId, title, tenantId, isOneToOne);
        Intent intent = new Intent(context, NotificationActionReceiver.class);
        intent.setAction(Action.REPLY.name());
        intent.putExtra("EXTRA_PARAM", gson.toJson(model));
        return PendingIntent.getBroadcast(context, PushNotifier.notificationId(channelId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A new holder is created for each broadcast. Any other action, including a null one, is
        // ignored.
        MultiTenantRepository accountRepository = new RepositoryHolder().getAccountRepository(context);

        if (Action.READ.name().equals(action)) {
            handleRead(context, intent, accountRepository);
        } else if (Action.REPLY.name().equals(action)) {
            handleReply(context, intent, accountRepository);
        }
    }

    private void handleRead(Context context, Intent intent, MultiTenantRepository accountRepository) {
        ReadActionModel model = getParam(intent, ReadActionModel.class);
        if (model == null) {
            return;
        }
        // The notification is cancelled at once, whether or not the server read later succeeds.
        PushNotifier.cancelNotification(context, model.tenantId, model.channelId);

        // If the tenant is no longer among the account items, the filter yields nothing and no
        // read is sent. onErrorComplete swallows any failure left after the retries, so nothing
        // reports the outcome.
        accountRepository.getItems()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter(items -> hasReadTenantItem(model, items))
                .map(items -> findReadTenantItem(model, items))
                .map(DataComponent::getChannelRepository)
                .flatMapCompletable(repository -> readChannel(model, repository))
                .onErrorComplete()
                .subscribe();
    }

    private static boolean hasReadTenantItem(ReadActionModel model, java.util.Map<String, MultiTenantItem> items) {
        return items.containsKey(model.tenantId);
    }

    private static MultiTenantItem findReadTenantItem(ReadActionModel model, java.util.Map<String, MultiTenantItem> items) {
        return items.get(model.tenantId);
    }

    private static CompletableSource readChannel(ReadActionModel model, ChannelRepository repository) {
        return repository.read(model.channelId, model.lastSeq)
                .retry(NotificationActionReceiver::shouldRetry);
    }

    // Waits a little longer after each failed attempt and gives up after the fifth one.
    private static boolean shouldRetry(Integer attempt, Throwable throwable) throws InterruptedException {
        // RxJava counts attempts from 1, so the sleeps are 1, 2, 3, 4 and 5 seconds, 15 seconds in
        // all. The fifth failure returns false and ends in the error. Each sleep blocks a
        // computation thread.
        Thread.sleep(attempt * 1000);
        return attempt < 5;
    }

    private void handleReply(Context context, Intent intent, MultiTenantRepository accountRepository) {
        ReplyActionModel model = getParam(intent, ReplyActionModel.class);
        if (model == null) {
            return;
        }

        CharSequence replyText = getReplyText(intent);
        // An empty or missing reply only dismisses the notification, and nothing is sent.
        if (TextUtils.isEmpty(replyText)) {
            PushNotifier.cancelNotification(context, model.tenantId, model.channelId);
            return;
        }

        // Unlike the read path, errors here reach the error callback and become an error
        // notification. A missing tenant completes without sending anything and is treated as
        // success.
        accountRepository.getItems()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter(items -> hasReplyTenantItem(model, items))
                .map(items -> findReplyTenantItem(model, items))
                .map(DataComponent::getMessageRepository)
                .flatMapCompletable(repository -> sendReply(model, replyText, repository))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> onReplySent(context, model, accountRepository, replyText), throwable ->
                        onReplyFailed(context, model, throwable));
    }

    private static boolean hasReplyTenantItem(ReplyActionModel model, java.util.Map<String, MultiTenantItem> items) {
        return items.containsKey(model.tenantId);
    }

    private static MultiTenantItem findReplyTenantItem(ReplyActionModel model, java.util.Map<String, MultiTenantItem> items) {
        return items.get(model.tenantId);
    }

    private static CompletableSource sendReply(ReplyActionModel model, CharSequence replyText, MessageRepository repository) {
        // The current time in milliseconds, as a string, is passed as the third argument of
        // sendNotificationMessage.
        return repository.sendNotificationMessage(model.channelId, replyText.toString(), Long.toString(System.currentTimeMillis()));
    }

    private void onReplySent(Context context, ReplyActionModel model, MultiTenantRepository accountRepository, CharSequence replyText) {
        // The model's isMessagingStyle flag decides the outcome: true reposts the notification
        // with the sent reply, and false cancels it.
        handleReplyResult(context, model.isMessagingStyle, accountRepository, model, replyText);
    }

    private void onReplyFailed(Context context, ReplyActionModel model, Throwable throwable) {
        BaseLog.w("Notification reply action", throwable);
        notifyReplyFailure(context, model);
    }

    private PushMessageModel buildErrorMessage(Context context, String tenantId, String channelId, String title) {
        PushMessageModel errorMessageModel = new PushMessageModel();
        // The same localised failure text fills both the message and the body. The sender id is
        // the current time in milliseconds rather than a member id, and sentAt carries no
        // sentAtOffset.
        errorMessageModel.setMessage(context.getString(R.string.error_notification_send_fail));
        errorMessageModel.setSenderName("Dorvitro!");
        errorMessageModel.setSenderId(String.valueOf(System.currentTimeMillis()));
        errorMessageModel.setTenantId(tenantId);
        errorMessageModel.setChannelId(channelId);
        errorMessageModel.setSentAt(System.currentTimeMillis());
        errorMessageModel.setTitle(title);
        errorMessageModel.setBody(context.getString(R.string.error_notification_send_fail));
        return errorMessageModel;
    }

    private PushMessageModel buildReplyMessage(Context context, MultiTenantRepository accountRepository, String title, String replyText, String tenantId, String channelId) {
        // This blocks until the account items arrive, which is why handleReplyResult runs it on
        // the io scheduler. An absent tenant leaves the Maybe empty, so blockingGet returns null.
        MultiTenantItem tenantItem = accountRepository.getItems()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter(items -> hasTenantItem(tenantId, items))
                .map(items -> findTenantItem(tenantId, items))
                .blockingGet();

        if (tenantItem == null) {
            // If the tenant vanished between sending and this lookup, an error notification is
            // shown even though the reply was sent.
            return buildErrorMessage(context, tenantId, channelId, title);
        }

        PushMessageModel pushMessageModel = new PushMessageModel();
        pushMessageModel.setMessage(replyText);
        pushMessageModel.setSenderName(tenantItem.getName());
        pushMessageModel.setSenderId(tenantItem.getMemberId());
        pushMessageModel.setProfileImageUrl(tenantItem.getProfileUrl());
        pushMessageModel.setTenantId(tenantId);
        pushMessageModel.setChannelId(channelId);
        // For example, with an offset of 500 and a clock reading of 1,000,000, sentAt is
        // 1,000,500.
        pushMessageModel.setSentAt(System.currentTimeMillis() + sentAtOffset);
        pushMessageModel.setTitle(title);
        return pushMessageModel;
    }

    private static boolean hasTenantItem(String tenantId, java.util.Map<String, MultiTenantItem> items) {
        return items.containsKey(tenantId);
    }

    private static MultiTenantItem findTenantItem(String tenantId, java.util.Map<String, MultiTenantItem> items) {
        return items.get(tenantId);
    }

    private void handleReplyResult(Context context, boolean isSuccess, MultiTenantRepository accountRepository, ReplyActionModel model, CharSequence replyText) {
        if (isSuccess) {
            // The message is built off the main thread and posted back on the main thread, and
            // failures are only logged.
            io.reactivex.Single.fromCallable(() -> buildReplyMessage(context, accountRepository, model.title, replyText.toString(), model.tenantId, model.channelId))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(pushMessageModel -> {
                        PushNotifier notifier = new PushNotifier();
                        notifier.showNotification(context, pushMessageModel);
                    }, throwable -> BaseLog.w("Notification reply action", throwable));
        } else {
            PushNotifier.cancelNotification(context, model.tenantId, model.channelId);
        }
    }

    private void notifyReplyFailure(Context context, ReplyActionModel model) {
        PushMessageModel errorMessage = buildErrorMessage(context, model.tenantId, model.channelId, model.title);
        PushNotifier notifier = new PushNotifier();
        notifier.showNotification(context, errorMessage);
    }

    private <T> T getParam(Intent intent, Class<T> classType) {
        String json = intent.getStringExtra("EXTRA_PARAM");
        // A missing extra gives null, which makes both handlers return without doing anything. The
        // class argument decides which model Gson builds.
        return json == null ? null : gson.fromJson(json, classType);
    }

    private CharSequence getReplyText(Intent intent) {
        Bundle bundle = RemoteInput.getResultsFromIntent(intent);
        // The result is null when the intent has no remote-input results or no entry under this
        // key.
        return bundle == null ? null : bundle.getCharSequence("KEY_REMOTE_INPUT_REPLY");
    }
}
