/*
 * Builds, posts and cancels notifications for chat pushes, phone and SMS pushes, and incoming
 * voice calls. A chat push flows from showNotification, which finds the push's tenant and loads
 * the sender icon with Glide, into showMessageNotification, which assembles the builder through
 * buildStyledMessageBuilder and buildMessageBuilder and posts it with the tenant id as tag and the
 * channel id's hash as id. buildMessagingStyle reads back the active notification with that same
 * tag and id to carry its earlier messages forward. Chat, phone and SMS builders take ringer,
 * vibration and sound settings from applyRingerSettings, and voice-call notifications share the
 * fixed id 2.
 */
package com.dorvitro.messenger.util.system.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.messenger.AppConfig;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.IntegrationApp;
import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.service.CallService;
import com.dorvitro.messenger.mvoip.ui.CallActivity;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.network.SettingPreference;
import com.dorvitro.messenger.push.channel.NotiChannel;
import com.dorvitro.messenger.push.model.PushMessage;
import com.dorvitro.messenger.push.model.PushMessageCall;
import com.dorvitro.messenger.push.model.PushMessageModel;
import com.dorvitro.messenger.push.model.PushMessageSms;
import com.dorvitro.messenger.util.common.BadgeManager;
import com.dorvitro.repository.RepositoryHolder;
import com.dorvitro.tenant.MultiTenantRepository;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PushNotifier {
    private final LoginRepository accountManager;
    /**
     * Source of the tenant list that showNotification searches. It is the tenant-package
     * MultiTenantRepository, a different class from the account-package one obtained in the
     * constructor.
     */
    private final MultiTenantRepository tenantProvider;

    /**
     * Each instance wires its own RepositoryHolder, with the application instance as context. The
     * account-package repository, the tenant context and that context's account repository are
     * combined into the tenant lookup.
     */
    public PushNotifier() {
        final RepositoryHolder repositoryHolder = new RepositoryHolder();
        final com.dorvitro.account.MultiTenantRepository multiTenantRepository = repositoryHolder.getAccountRepository(DMApplication.instance);
        accountManager = repositoryHolder.getTenantContext();
        tenantProvider = new MultiTenantRepository(
                multiTenantRepository,
                accountManager,
                accountManager.getAccountRepository()
        );
    }

    /**
     * The instance lock covers only the tenant lookup and the start of the icon load. On the Glide
     * path the method returns before the image arrives, and the notification is posted later from
     * the load listener. Each path ends by calling showMessageNotification.
     */
    public synchronized void showNotification(final Context context,
                                              final PushMessageModel model) {
        try {
            final String tenantId = model.getTenantId();
            // Blocks until the tenant list is available and takes the first tenant whose id equals
            // the push's tenant id. If nothing matches, blockingFirst throws, and the catch below
            // posts without a tenant.
            final MultiTenantItem tenantItem = tenantProvider.getSortedItems()
                    .flatMapObservable(Observable::fromIterable)
                    .filter(multiTenantItem -> isSameTenant(tenantId, multiTenantItem))
                    .blockingFirst();

            // The icon matters only for the messaging style, which hasMessageText allows just on N
            // and later with non-empty text. Below P, or with empty text, the notification is
            // posted at once without loading any image.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || TextUtils.isEmpty(model.getMessage())) {
                showMessageNotification(context, model, (IconCompat) null, tenantItem);
            } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                showMessageNotification(context, model, null, tenantItem);
            } else {
                // The tenant's session key is sent as the Cookie header, but only for images
                // served from the tenant's own host.
                final Session tenantSession = tenantItem.getSession();
                // resolveIconUrl writes the chosen URL back into the model before it is read here.
                // An empty result means there is nothing to load.
                final String profileUrl = resolveIconUrl(tenantItem, model)
                        .getProfileImageUrl();

                if (!TextUtils.isEmpty(profileUrl)) {
                    // When the image host differs from the tenant host, the request is made as a
                    // plain URL, with no cookie or app headers.
                    final GlideUrl glideUrl = isTenantHost(profileUrl, resolveDomainUrl(tenantItem)) ?
                            buildGlideUrl(profileUrl, tenantSession.getKeyValue()) :
                            new GlideUrl(profileUrl);
                    // Loads the image as a circle-cropped bitmap. submit() returns at once, so the
                    // notification is posted from a callback after this method's lock has been
                    // released. Both callbacks return false, leaving Glide's own handling of the
                    // result in place.
                    Glide.with(context)
                            .asBitmap()
                            .load(glideUrl)
                            .apply(new RequestOptions().circleCrop())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(final GlideException e, final Object requestModel, final Target<Bitmap> target, final boolean isFirstResource) {
                                    // A failed load of a URL built by resolveIconUrl for an
                                    // integration app falls back to the bundled bot-command icon.
                                    // Any other failed image posts the notification with no icon.
                                    if (profileUrl.matches("https://.+/messenger/v1/api/apps/.+/icon/.*")) {
                                        showMessageNotification(context, model, IconCompat.createWithResource(context, R.drawable.ic_bot_command_default), tenantItem);
                                    } else {
                                        showMessageNotification(context, model, null, tenantItem);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(final Bitmap resource, final Object requestModel, final Target<Bitmap> target, final DataSource dataSource, final boolean isFirstResource) {
                                    // The loaded bitmap becomes the icon of the sender Person in
                                    // the messaging style.
                                    showMessageNotification(context, model, IconCompat.createWithBitmap(resource), tenantItem);
                                    return false;
                                }
                            })
                            .submit();
                } else {
                    showMessageNotification(context, model, null, tenantItem);
                }
            }
        } catch (Exception e){
            // Reached when no tenant matches, when the push has no tenant id (isSameTenant
            // throws), or when any other step above throws. With a null tenant,
            // buildStyledMessageBuilder keeps the big-text style and the read button is never
            // labelled close.
            showMessageNotification(context, model, (IconCompat) null, null);
        }
    }

    /**
     * Throws NullPointerException when the push has no tenant id. showNotification's catch turns
     * that into the tenant-less path.
     */
    private static boolean isSameTenant(final String tenantId, final MultiTenantItem multiTenantItem) {
        return tenantId.equals(multiTenantItem.getTenantId());
    }

    /**
     * For SERVER logins the tenant code serves as the host name. All other login types use the
     * stored domain.
     */
    private static String resolveDomainUrl(final MultiTenantItem multiTenantItem) {
        if (LoginType.SERVER.equals(multiTenantItem.getLoginType())) {
            return multiTenantItem.getTenantCode();
        }
        return multiTenantItem.getDomain();
    }

    private static boolean isTenantHost(final String url, final String domainUrl) {
        if (TextUtils.isEmpty(domainUrl)) {
            return false;
        }
        final String host = Uri.parse(url).getHost();
        final String tenantHost = Uri.parse("https://" + domainUrl).getHost();
        return host != null && host.equalsIgnoreCase(tenantHost);
    }

    /**
     * The headers go on the GlideUrl, so Glide sends them with the request: the session cookie,
     * the project id as App-key, and the device's user agent.
     */
    private static synchronized GlideUrl buildGlideUrl(final String url, final String cookie) {
        return new GlideUrl(url,
                new LazyHeaders.Builder()
                        .addHeader("Cookie", cookie)
                        .addHeader("App-key", AppConfig.getProjectId())
                        .addHeader("User-Agent", PreferenceProvider.getDevicePreference().getUserAgent())
                        .build()
        );
    }

    /**
     * Picks the icon URL in order of priority: a custom icon URL first, then the profile URL (made
     * absolute when it is relative), then the icon of an integration app registered under the
     * sender id, and otherwise an empty string. It mutates and returns the same model, and for an
     * integration app it also replaces the sender name.
     */
    private PushMessageModel resolveIconUrl(final MultiTenantItem multiTenantItem, final PushMessageModel pushMessageModel) {
        final String domainUrl = resolveDomainUrl(multiTenantItem);

        if (!TextUtils.isEmpty(pushMessageModel.getCustomIconUrl())) {
            pushMessageModel.setProfileImageUrl(pushMessageModel.getCustomIconUrl());
        } else if (!TextUtils.isEmpty(pushMessageModel.getProfileImageUrl())) {
            pushMessageModel.setProfileImageUrl(!pushMessageModel.getProfileImageUrl().contains("https://") && !pushMessageModel.getProfileImageUrl().contains("http://") ?
                    String.format("https://%s%s", domainUrl, pushMessageModel.getProfileImageUrl()) :
                    pushMessageModel.getProfileImageUrl());
        } else {
            // Reached only when the push carries neither URL. The lookup blocks the calling
            // thread.
            final IntegrationApp integrationApp = findIntegrationApp(multiTenantItem, pushMessageModel.getSenderId());

            if (integrationApp != null) {
                // This URL shape is the one onLoadFailed in showNotification matches to fall back
                // to the bot icon, so the two must change together.
                final String appIconUrl = String.format("https://%s/messenger/v1/api/apps/%s/icon/%s",
                        domainUrl,
                        integrationApp.getId(),
                        integrationApp.getIconAttachId()
                );
                pushMessageModel.setSenderName(integrationApp.getName());
                pushMessageModel.setProfileImageUrl(appIconUrl);
            } else {
                pushMessageModel.setProfileImageUrl("");
            }
        }

        return pushMessageModel;
    }

    /**
     * Any failure of the blocking lookup, including an error from the source, is reported as null,
     * meaning "not an integration app".
     */
    private IntegrationApp findIntegrationApp(final MultiTenantItem multiTenantItem, final String senderId) {
        final CommandDataSource commandRepository = DataComponent.getCommandRepository(multiTenantItem);

        try {
            return commandRepository.getIntegrationApp(senderId).blockingGet();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the tap intent and posts the chat notification. Because the tag is the tenant id and
     * the id comes from the channel id, a later push for the same channel and tenant replaces this
     * one instead of adding another. A null tenant id posts with a null tag.
     */
    private static synchronized void showMessageNotification(final Context context,
                                                              final PushMessageModel pushMessageModel,
                                                              final IconCompat profileBitmap,
                                                              final MultiTenantItem multiTenantItem) {
        final String tenantId = pushMessageModel.getTenantId();
        // Deep-links to the channel through the channelId query parameter. The extra marks the
        // launch as coming from a notification.
        final Intent intent = new Intent("com.dorvitro.messenger.action.VIEW");
        intent.setData(
                Uri.parse("dorvitro://channel?channelId=" + pushMessageModel.getChannelId())
        );
        intent.putExtra("com.dorvitro.messenger.extra.from", "com.dorvitro.messenger.extra.from_noti");
        // CLEAR_TASK together with NEW_TASK makes the tap start a fresh task rather than stacking
        // onto an existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!TextUtils.isEmpty(tenantId)) {
            intent.putExtra("com.dorvitro.messenger.extra.tenantId", tenantId);
        }
        // Masking with 0xfffffff keeps the low 28 bits, so the request code is a non-negative int.
        // Distinct request codes give each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an older one.
        final int requestCode = (int) (System.nanoTime() & 0xfffffff);
        BaseLog.d("PUSH_DEBUG", "timestamp : " + requestCode);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Chat notifications always go to the messages-and-mention channel.
        final NotificationCompat.Builder builder = buildStyledMessageBuilder(context, pushMessageModel, pendingIntent, NotiChannel.MessagesAndMention, profileBitmap, multiTenantItem);

        final int notificationId = notificationId(pushMessageModel.getChannelId());

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // buildMessagingStyle looks up this same tag and id pair to merge history, and
        // cancelNotification removes it.
        notificationManager.notify(tenantId, notificationId, builder.build());
    }

    /**
     * The id is the channel id's hash. A null channel id maps to 1.
     */
    static int notificationId(String channelId) {
        return channelId != null ? channelId.hashCode() : 1;
    }

    public static void showCallNotification(final Context context,
                                            final PushMessageCall pushMessageCall) {
        // Opens the dialer with the pushed number filled in.
        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + pushMessageCall.getPhoneNumber()));
        // The request code is the current time truncated to an int. FLAG_ONE_SHOT lets the
        // PendingIntent be sent only once.
        final Notification notification = buildPushNotification(context, pushMessageCall, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT), NotiChannel.Miscellaneous);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Phone and SMS pushes share the fixed id 3, so each one replaces the previous one.
        notificationManager.notify(3, notification);
    }

    public static void showSmsNotification(final Context context,
                                           final PushMessageSms pushMessageSms) {
        final Intent intent = createSmsIntent(context, pushMessageSms);
        // Like showCallNotification, but tapping it opens a message composer built by
        // createSmsIntent.
        final Notification notification = buildPushNotification(context, pushMessageSms, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT), NotiChannel.Miscellaneous);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(3, notification);
    }

    /**
     * 착신 전화 메시지
     */
    public static void showIncomingCall(final Context context, final String roomId, final String senderId, final String senderName) {
        // Three intents carry the same room, sender and call-type extras. The content intent
        // reopens CallActivity as already started, the answer action opens CallActivity to receive
        // the call, and the reject action goes to CallService. The two CallActivity PendingIntents
        // may get the same millisecond request code, yet they stay distinct because their actions
        // differ.
        final Intent serviceIntent = new Intent(context, CallActivity.class);
        serviceIntent.setAction("ACTION_INCOMING_CALL_SERVICE_ALREADY_STARTED");
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        serviceIntent.putExtra("DATA_ROOM_ID", roomId);
        serviceIntent.putExtra("DATA_SENDER_ID", senderId);
        serviceIntent.putExtra("DATA_SENDER_NAME", senderName);
        serviceIntent.putExtra("DATA_CALL_TYPE", VoipRepository.CALL_TYPE.VOICE_CALL.ordinal());

        final PendingIntent callPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The full-screen intent is always requested for an incoming call.
        final NotificationCompat.Builder builder = buildCallBuilder(context, senderName, callPendingIntent, true);

        final Intent allowIntent = new Intent(context, CallActivity.class);
        allowIntent.setAction("ACTION_INCOMING_CALL_RECEIVE");
        allowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        allowIntent.putExtra("DATA_ROOM_ID", roomId);
        allowIntent.putExtra("DATA_SENDER_ID", senderId);
        allowIntent.putExtra("DATA_SENDER_NAME", senderName);
        allowIntent.putExtra("DATA_CALL_TYPE", VoipRepository.CALL_TYPE.VOICE_CALL.ordinal());

        final PendingIntent allowPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), allowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final Intent denyIntent = new Intent(context, CallService.class);
        denyIntent.setAction("ACTION_INCOMING_CALL_DENY");
        denyIntent.putExtra("DATA_ROOM_ID", roomId);
        denyIntent.putExtra("DATA_SENDER_ID", senderId);
        denyIntent.putExtra("DATA_SENDER_NAME", senderName);
        denyIntent.putExtra("DATA_CALL_TYPE", VoipRepository.CALL_TYPE.VOICE_CALL.ordinal());
        // FLAG_CANCEL_CURRENT cancels any earlier reject PendingIntent with the same request code
        // and creates a new one.
        final PendingIntent denyPendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), denyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.addAction(R.drawable.selector_button_call_start_, context.getString(R.string.voip_request_answer), allowPendingIntent);
        builder.addAction(R.drawable.selector_button_call_end, context.getString(R.string.voip_request_reject), denyPendingIntent);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 is shared with showCallForeground, so only one call notification shows at a time,
        // and cancelCallNotification removes it.
        notificationManager.notify(2, builder.build());

        final RepositoryHolder repositoryHolder = new RepositoryHolder();
        // The receiver is the member id of the current tenant context. The connection model
        // records this device as the RECEIVER before CallService is started.
        final String receiverId = repositoryHolder.getTenantContext().getMemberId();
        VoipRepository.instance.createConnectionModel(context, receiverId, roomId, senderId, senderName, VoipRepository.CALL_TYPE.VOICE_CALL.ordinal(), VoipRepository.CONNECT_TYPE.RECEIVER, null);

        final Intent incomingServiceIntent = new Intent(context, CallService.class);
        incomingServiceIntent.setAction("ACTION_INCOMING_CALL");
        context.startService(incomingServiceIntent);
    }

    /**
     * Brings CallActivity to the front immediately, then posts an ongoing notification under id 2
     * that points back to it. The flag decides whether that notification also carries a
     * full-screen intent.
     */
    public static void showCallForeground(final Context context, final String senderName, final boolean fullScreenIntentCheck) {
        final Intent serviceIntent = new Intent(context, CallActivity.class);
        serviceIntent.setAction("ACTION_SWITCH_FOREGROUND");
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(serviceIntent);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = buildCallBuilder(context, senderName, pendingIntent, fullScreenIntentCheck);


        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2, builder.build());
    }

    public static void cancelCallNotification(final Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes whichever call notification was posted under the shared id 2.
        notificationManager.cancel(2);
    }

    /**
     * Puts the message body under both EXTRA_TEXT and sms_body, and the number under address as
     * well as in the smsto: URI. From KitKat on, SENDTO is aimed at the default SMS app when one
     * is set, and otherwise any matching app can handle it.
     */
    private static Intent createSmsIntent(final Context context, final PushMessageSms pushMessageSms) {
        final Uri smsUri = Uri.parse("smsto:" + pushMessageSms.getPhoneNumber());
        final Intent intent = new Intent();
        intent.setData(smsUri);
        intent.putExtra(Intent.EXTRA_TEXT, pushMessageSms.getMessage());
        intent.putExtra("sms_body", pushMessageSms.getMessage());
        intent.putExtra("address", pushMessageSms.getPhoneNumber());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_SENDTO);

            final String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context);
            if (defaultSmsApp != null) {
                intent.setPackage(defaultSmsApp);
            }
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
        }

        return intent;
    }

    /**
     * Builds the notification for the Voip channel. It is ongoing and does not auto-cancel, so it
     * stays until cancelled with id 2. No ringer settings are applied here, unlike the chat, phone
     * and SMS builders.
     */
    private static NotificationCompat.Builder buildCallBuilder(final Context context,
                                                               final String sender,
                                                               final PendingIntent pendingIntent,
                                                               final boolean fullScreenIntentCheck) {
        final String contentMessage = context.getString(R.string.voip_request_free_call, sender);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotiChannel.Voip.getChannelId())
                .setContentTitle(sender)
                .setContentText(contentMessage)
                .setColor(ContextCompat.getColor(context, R.color.color_4083ff))
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis() + 500)
                .setAutoCancel(false)
                .setLights(-16753921, 300, 300)
                .setTicker(contentMessage)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true);

        if (fullScreenIntentCheck) {
            // The content intent is reused as the full-screen intent.
            builder.setFullScreenIntent(pendingIntent, true);
        }

        return builder;
    }

    /**
     * The channel id is set after construction rather than through the builder constructor. Below
     * N, the badge count becomes the notification number, with a summary line: a count above 1
     * uses the plural unread_messages string, while 1, 0 or a negative count uses
     * an_unread_message. Example: 3 gives unread_messages.
     */
    private static Notification buildPushNotification(final Context context,
                                                      final PushMessage pushMessage,
                                                      final PendingIntent pendingIntent,
                                                      final NotiChannel channel) {
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(pushMessage.getContent())
                .setBigContentTitle(pushMessage.getTitle());

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(pushMessage.getTitle())
                .setContentText(pushMessage.getContent())
                .setColor(ContextCompat.getColor(context, R.color.color_4083ff))
                .setSmallIcon(R.mipmap.ic_notification)
                .setChannelId(channel.getChannelId());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            final int badgeCount = pushMessage.getBadgeCount();
            final int summaryTextRes = badgeCount > 1 ?
                    R.string.unread_messages :
                    R.string.an_unread_message;
            builder.setNumber(badgeCount);
            bigTextStyle.setSummaryText(context.getResources().getString(summaryTextRes));
        }

        builder.setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis() + 500)
                .setAutoCancel(true)
                .setLights(-16753921, 300, 300)
                .setTicker(pushMessage.getContent())
                .setPriority(Notification.PRIORITY_HIGH)
                .setStyle(bigTextStyle);

        applyRingerSettings(context, builder);

        return builder.build();
    }

    private static synchronized NotificationCompat.Builder buildStyledMessageBuilder(final Context context,
                                                                        final PushMessageModel pushMessageModel,
                                                                        final PendingIntent pendingIntent,
                                                                        final NotiChannel channel,
                                                                        final IconCompat profileBitmap,
                                                                        final MultiTenantItem multiTenantItem) {
        // Starts from the big-text style, because null is passed as the style.
        final NotificationCompat.Builder builder = buildMessageBuilder(context, pushMessageModel, null,
                pendingIntent, channel, multiTenantItem);

        // Only the messaging style uses the icon. It needs a known tenant for the "me" Person and
        // is limited to N and later with non-empty text.
        if (hasMessageText(pushMessageModel) && multiTenantItem != null) {
            builder.setStyle(buildMessagingStyle(context, pushMessageModel, multiTenantItem, profileBitmap));
        }

        return builder;
    }

    /**
     * Sets the shared look, tap intent, ringer settings and action buttons for chat notifications.
     * The number badge is set only below N.
     */
    private static synchronized NotificationCompat.Builder buildMessageBuilder(final Context context,
                                                                  final PushMessageModel pushMessage,
                                                                  final NotificationCompat.Style messageStyle,
                                                                  final PendingIntent pendingIntent,
                                                                  final NotiChannel channel,
                                                                  final MultiTenantItem multiTenantItem) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel.getChannelId())
                .setContentTitle(pushMessage.getTitle())
                .setContentText(pushMessage.getContent())
                .setColor(ContextCompat.getColor(context, R.color.color_4083ff))
                .setSmallIcon(R.mipmap.ic_notification);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setNumber(pushMessage.getBadgeCount());
        }

        builder.setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis() + 500)
                .setAutoCancel(true)
                .setLights(-16753921, 300, 300)
                .setTicker(pushMessage.getContent())
                .setPriority(Notification.PRIORITY_HIGH)
                .setStyle(messageStyle != null ? messageStyle : buildBigTextStyle(pushMessage.getTitle(), pushMessage.getContent()));

        applyRingerSettings(context, builder);
        // Example: tenant member id "m1" and sender id "m1" make this the user's own message, so
        // the read button is labelled close. A null tenant or a null member id counts as not the
        // user's own.
        final boolean isMyNotification = multiTenantItem != null && multiTenantItem.getMemberId() != null && multiTenantItem.getMemberId().equals(pushMessage.getSenderId());
        addReplyActions(context, hasMessageText(pushMessage), pushMessage.getChannelId(), pushMessage.getSeq(),
                pushMessage.getTenantId(), pushMessage.getTitle(), isMyNotification, builder);

        return builder;
    }

    private static synchronized NotificationCompat.Style buildBigTextStyle(final String title, final String content) {
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(content)
                .setBigContentTitle(title);

        return bigTextStyle;
    }

    /**
     * Decides both whether the messaging style is used and the flag forwarded to the reply action,
     * so the two always agree.
     */
    public static synchronized boolean hasMessageText(final PushMessageModel model) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !TextUtils.isEmpty(model.getMessage());
    }

    /**
     * Merges the messages of the active notification with this channel's id, so the conversation
     * grows with each push. Both the id and the tenant tag are compared.
     */
    private static synchronized NotificationCompat.MessagingStyle buildMessagingStyle(final Context context,
                                                                                      final PushMessageModel model,
                                                                                      final MultiTenantItem multiTenantItem,
                                                                                      final IconCompat profileBitmap) {
        // Reached only on N and later through hasMessageText, so getActiveNotifications, added in
        // M, is available.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();

        NotificationCompat.MessagingStyle innerMessagingStyle = null;
        final List<NotificationCompat.MessagingStyle.Message> oldMessages = new ArrayList<>();

        final int notificationId = notificationId(model.getChannelId());
        for (StatusBarNotification statusBarNotification : statusBarNotifications) {
            if (statusBarNotification.getId() == notificationId
                    && TextUtils.equals(statusBarNotification.getTag(), model.getTenantId())) {
                // extractMessagingStyleFromNotification returns null for a notification that is
                // not in messaging style, such as an earlier big-text one, and such a notification
                // adds no history.
                innerMessagingStyle = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(statusBarNotification.getNotification());
                if (innerMessagingStyle != null) {
                    oldMessages.addAll(innerMessagingStyle.getMessages());
                }
            }
        }

        // MessagingStyle requires a user Person, built here from the tenant's name and member id.
        final Person me = new Person.Builder()
                .setName(multiTenantItem.getName())
                .setKey(multiTenantItem.getMemberId())
                .build();

        // A fresh style is created rather than the extracted one reused, so the user and
        // conversation title always come from this push.
        innerMessagingStyle = new NotificationCompat.MessagingStyle(me)
                .setConversationTitle(model.getTitle());

        for (NotificationCompat.MessagingStyle.Message message : oldMessages) {
            innerMessagingStyle.addMessage(message);
        }

        // A null message becomes an empty string. The custom name, when set, replaces the sender
        // name.
        innerMessagingStyle.addMessage(model.getMessage() != null ? model.getMessage().trim() : "",
                model.getSentAt(),
                new Person.Builder()
                        .setName(TextUtils.isEmpty(model.getCustomName()) ? model.getSenderName() : model.getCustomName())
                        .setKey(model.getSenderId())
                        .setIcon(profileBitmap)
                        .build()
        );

        // Sorts the merged list by timestamp, so a push whose sentAt is earlier than messages
        // already shown still lands in time order.
        innerMessagingStyle.getMessages().sort(MessageTimestampComparator.INSTANCE);

        return innerMessagingStyle;
    }

    /**
     * Ascending order by timestamp. Comparing the values avoids the overflow that casting a long
     * difference to int could cause. Example: 5 and 9 give -1.
     */
    static int compareByTimestamp(NotificationCompat.MessagingStyle.Message o1, NotificationCompat.MessagingStyle.Message o2) {
        long t1 = o1.getTimestamp();
        long t2 = o2.getTimestamp();

        if (t1 == t2) {
            return 0;
        }

        return t1 > t2 ? 1 : -1;
    }

    /**
     * The read action is always added. The reply action, with inline text input, is added only on
     * N and later. Both PendingIntents come from NotificationActionReceiver and carry the channel
     * and tenant.
     */
    private static synchronized void addReplyActions(final Context context, final boolean isMessagingStyle, final String channelId, final long lastSeq,
                                        final String tenantId, final String title, final boolean isMyNotification, final NotificationCompat.Builder builder) {
        final PendingIntent markAsReadIntent = NotificationActionReceiver.createReadPendingIntent(
                context,
                channelId,
                lastSeq,
                tenantId
        );
        // For the user's own message, the same read action is shown with a close label.
        final String markAsReadButtonTitle = context.getString(isMyNotification ? R.string.close : R.string.action_read);
        final NotificationCompat.Action markAsReadAction = new NotificationCompat.Action.Builder(
                0,
                markAsReadButtonTitle,
                markAsReadIntent)
                .build();
        builder.addAction(markAsReadAction);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final String replyButtonTitle = context.getString(R.string.action_send);

            // The typed reply is delivered under this key in the reply intent's RemoteInput
            // results, so the code that reads it must use the same key.
            final RemoteInput remoteInput = new RemoteInput.Builder("KEY_REMOTE_INPUT_REPLY")
                    .setLabel(replyButtonTitle)
                    .build();

            final PendingIntent replyPendingIntent = NotificationActionReceiver.createReplyPendingIntent(context, isMessagingStyle, channelId, tenantId, title);

            final NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(
                    0,
                    replyButtonTitle,
                    replyPendingIntent)
                    .addRemoteInput(remoteInput)
                    .build();

            builder.addAction(replyAction);
        }
    }

    /**
     * In silent mode nothing is set. In vibrate mode only the vibration preference is applied, and
     * otherwise both sound and vibration are. On Android 8.0 and later the channel's own sound and
     * vibration settings take precedence over these builder values.
     */
    private static synchronized void applyRingerSettings(final Context context,
                                            final NotificationCompat.Builder builder) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final SettingPreference settingPreference = PreferenceProvider.getCurrentSettingPreference();

        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                // 무음 모드에서는 알림음이 없고 진동도 없음.
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                // 진동 모드에서는 알림음이 없고 진동만 설정에 따라 결정.
                applyVibration(settingPreference, builder);
                break;
            default:
                applySound(settingPreference, builder, context);
                applyVibration(settingPreference, builder);
                break;
        }
    }

    private static synchronized void applyVibration(final SettingPreference settingPreference,
                                       final NotificationCompat.Builder builder) {
        // Alternating off and on durations in milliseconds, starting with a delay. When vibration
        // is turned off, an all-zero pattern is set rather than none.
        final long[] vibrationPattern = new long[] { 0, 100, 330, 800 };
        final long[] noVibrationPattern = new long[] { 0, 0, 0, 0 };

        builder.setVibrate(settingPreference.isVibrateEnabled() ? vibrationPattern : noVibrationPattern);
    }

    /**
     * With a wired headset plugged in, the selected ringtone is played directly on the music
     * stream and the builder gets no sound. Otherwise the sound is attached to the notification.
     */
    private static synchronized void applySound(final SettingPreference settingPreference, final NotificationCompat.Builder builder, final Context context) {
        final AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int ringtoneResId = settingPreference.getSelectedRingtoneResId();
        final Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + ringtoneResId);

        if (manager.isWiredHeadsetOn()) {
            playSound(context, manager, soundUri);
        } else {
            builder.setSound(soundUri);
        }
    }

    /**
     * Plays the sound only when music volume is above zero, and otherwise releases the player at
     * once. The completion listener releases the player after playback, and prepare() runs
     * synchronously on the calling thread. Errors are logged, and no sound is played.
     */
    private static synchronized void playSound(final Context context, final AudioManager audioManager, final Uri sound) {
        try {
            final MediaPlayer audio = new MediaPlayer();
            audio.setDataSource(context, sound);
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                audio.setAudioStreamType(AudioManager.STREAM_MUSIC);
                audio.setLooping(false);
                audio.setOnCompletionListener(MediaPlayer::release);
                audio.prepare();
                audio.start();
            } else {
                audio.release();
            }
        } catch (IllegalArgumentException e) {
            BaseLog.d("NotificationUtil", e);
        } catch (SecurityException e) {
            BaseLog.d("NotificationUtil", e);
        } catch (IllegalStateException e) {
            BaseLog.d("NotificationUtil", e);
        } catch (IOException e) {
            BaseLog.d("NotificationUtil", e);
        }
    }

    /**
     * Clamps the count into 0 to 99. Example: 150 sets 99, 42 sets 42, and 0 or -2 sets 0.
     */
    public static void updateBadgeCount(final int badgeCount) {
        if (badgeCount > 99) {
            BadgeManager.setBadgeCount(99);
        } else if (badgeCount > 0) {
            BadgeManager.setBadgeCount(badgeCount);
        } else {
            BadgeManager.setBadgeCount(0);
        }
    }

    /**
     * Matches the tag and id used by showMessageNotification. channelId must be non-null here,
     * unlike notificationId, which maps null to 1.
     */
    public static void cancelNotification(final Context context, final String tenantId, final String channelId) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tenantId, channelId.hashCode());
    }

    /**
     * Cancels every active notification whose tag equals the given string. Below M, or with an
     * empty string, it does nothing, because getActiveNotifications needs M.
     */
    public static void cancelNotificationsByTag(final Context context, final String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || TextUtils.isEmpty(channelId)) {
            return;
        }
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
            if (channelId.equals(notification.getTag())) {
                notificationManager.cancel(channelId, notification.getId());
            }
        }
    }
}
