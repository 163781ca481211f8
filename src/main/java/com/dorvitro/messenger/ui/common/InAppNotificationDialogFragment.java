/*
 * Shows a short-lived banner at the top of the screen for an incoming message, without dimming or
 * blocking the activity underneath. newInstance stores the notification in the arguments, and
 * onCreate reads it back. onCreateView wires a debounced tap that opens the message's channel.
 * onStart fills in the sender, preview text, tenant and avatar, and vibrates. showInActivity
 * replaces any banner already shown under the same tag and schedules a dismiss after four seconds.
 * onStop dismisses the banner and cancels the vibration.
 */
package com.dorvitro.messenger.ui.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.InAppNotification;
import com.dorvitro.messenger.entity.message.MessageContentForward;
import com.dorvitro.messenger.entity.message.MessageContentReply;
import com.dorvitro.messenger.entity.message.MessageContentText;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.ui.channel.command.CommandItemUtils;
import com.dorvitro.messenger.util.common.EmojiUtil;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.messenger.util.markdown.MentionSpanner;
import com.dorvitro.messenger.util.ui.MessageUtil;
import com.dorvitro.util.DensityUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.concurrent.TimeUnit;

public class InAppNotificationDialogFragment extends DialogFragment {

    private InAppNotification notification;

    private ConstraintLayout messageContainer;
    private ImageView profileView;
    private TextView senderNameView;
    private TextView channelTitleView;
    private TextView messageView;
    private TextView tenantNameView;

    /**
     * Vibrator timing pattern in milliseconds: a 0 ms initial delay, 200 on, 200 off, 200 on,
     * which gives two short pulses.
     */
    private final static long[] VIBRATION_PATTERN = {0, 200, 200, 200};

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment; scheduleAutoDismiss uses it.
     */
    private final Handler handler = new Handler();

    public static InAppNotificationDialogFragment newInstance(InAppNotification notification) {
        InAppNotificationDialogFragment dialogFragment = new InAppNotificationDialogFragment();
        Bundle args = new Bundle();
        // This key must match the one read in loadNotificationArgument.
        args.putParcelable("KEY_IN_APP_NOTIFICATION", notification);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments are missing, notification stays null; bindNotificationContent and
        // openChannel check for that.
        loadNotificationArgument();

        setCancelable(true);
        // setStyle has to run before the dialog is created, which is why it is called here and not
        // in onCreateDialog.
        setStyle(STYLE_NO_TITLE, R.style.InAppNotiDialogStyle);
    }

    private void loadNotificationArgument() {
        Bundle args = getArguments();
        if(args == null) {
            return;
        }
        notification = args.getParcelable("KEY_IN_APP_NOTIFICATION");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // With no dim, not touch-modal and not focusable, touches outside the banner reach the
            // windows behind it, and input focus stays with the activity.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            );
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_in_app_notification, container);
        bindViews(rootView);
        // Each tap on the root view becomes an emission; debounce collapses a burst of taps into
        // one openChannel call, made 100 ms after the last tap.
        Observable.create((ObservableEmitter<Object> e) -> bindClickEmitter(rootView, e))
                .debounce(100, TimeUnit.MILLISECONDS)
                .doOnNext(this::openChannel)
                .subscribe();
        return rootView;
    }

    private static void bindClickEmitter(View v, final ObservableEmitter<Object> e) {
        // Forwards the clicked View as the item; the emitter never completes.
        v.setOnClickListener(e::onNext);
    }

    private void openChannel(Object action) {
        if ( notification != null ) {
            // The channel intent is built for the notification's own tenant, which may differ from
            // the active login.
            startActivity(createChannelIntent(notification.getTenantItem().getTenantId()));
        }
    }

    private void bindViews(View parent) {
        messageContainer = parent.findViewById(R.id.message_container);
        profileView = parent.findViewById(R.id.profile);
        senderNameView = parent.findViewById(R.id.senderName);
        channelTitleView = parent.findViewById(R.id.channelTitle);
        messageView = parent.findViewById(R.id.message);
        tenantNameView = parent.findViewById(R.id.tenant_name);
        // The close area's own click listener consumes its taps, so they dismiss the banner
        // without reaching the root's open-channel listener.
        parent.findViewById(R.id.close_button_wrap).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        this.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Binding and vibrating happen on every start, not only on the first one.
        bindNotificationContent();
        vibrateIfAllowed();
    }

    /**
     * Vibrates only when a context exists, the VIBRATE permission is granted and the ringer is not
     * silent; vibrate-only ringer mode still vibrates.
     */
    private void vibrateIfAllowed() {
        boolean currentStatus;
        Context cxt = getContext();

        if(cxt == null) {
            currentStatus = false;
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(cxt, Manifest.permission.VIBRATE);
            currentStatus = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        if (!currentStatus) {
            return;
        }

        AudioManager audioManager = (AudioManager) cxt.getSystemService(Context.AUDIO_SERVICE);
        boolean isSilentMode = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
        if (isSilentMode) {
            return;
        }

        Vibrator vibrator = (Vibrator) cxt.getSystemService(Context.VIBRATOR_SERVICE);

        // API 26 and above use a waveform VibrationEffect at default amplitude; older devices use
        // the pattern overload, where -1 means do not repeat.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(VIBRATION_PATTERN, -1);
        }
    }

    /**
     * Returns early and leaves the layout defaults when there is no notification or the preview
     * text is empty.
     */
    private void bindNotificationContent() {
        if(notification == null) {
            return;
        }

        CharSequence messageBody = buildPreviewText();
        if(StringUtils.isEmpty(messageBody)) {
            return;
        }

        // Falls back to the channel title when the sender name is empty.
        final String senderName = TextUtils.isEmpty(notification.getSenderName()) ? notification.getChannelTitle().toString() : notification.getSenderName();
        senderNameView.setText(senderName);
        messageView.setText(messageBody);

        // The channel title view is shown only for non-direct channels; for direct channels the
        // layout's default visibility is kept.
        if(!notification.isDirectChannel()) {
            channelTitleView.setText(notification.getChannelTitle());
            channelTitleView.setVisibility(View.VISIBLE);
        }

        // When the notification belongs to a tenant other than the active login's, the tenant name
        // is shown and only 10 dp of bottom padding is used. Otherwise the name is hidden and the
        // container gets 10 dp top and 20 dp bottom padding.
        if(!DataComponent.getActiveLoginInfo().tenantId.equals(notification.getTenantItem().getTenantId())){
            messageContainer.setPadding(0, 0, 0, DensityUtils.dpToPx(10));
            tenantNameView.setVisibility(View.VISIBLE);
            tenantNameView.setText(notification.getTenantItem().getTenantName());
        }else{
            messageContainer.setPadding(0, DensityUtils.dpToPx(10), 0, DensityUtils.dpToPx(20));
            tenantNameView.setVisibility(View.GONE);
        }

        String profileUrl = notification.getSenderProfilerUrl();
        if(StringUtils.isNotEmpty(profileUrl)) {
            // Loads the avatar with the session of the notification's tenant; ic_nothumbnail is
            // used as the placeholder.
            ImageLoader2.loadWithPlaceholderForSession(R.drawable.ic_nothumbnail, profileUrl, profileView, R.drawable.ic_nothumbnail, notification.getTenantItem().getSession());
        } else {
            // Without a profile URL, the icon depends on the message type: command messages use an
            // icon chosen by sender name, mail uses the mail icon, and anything else uses the
            // no-thumbnail image.
            if (notification.getMessageType() == MessageType.COMMAND) {
                int resId = CommandItemUtils.getCommandIconRes(notification.getSenderName());
                profileView.setImageResource(resId);
            } else if (notification.getMessageType() == MessageType.MAIL) {
                profileView.setImageResource(R.drawable.ic_stream_mail);
            } else {
                profileView.setImageResource(R.drawable.ic_nothumbnail);
            }
        }

    }

    @Nullable
    private CharSequence buildPreviewText(){
        CharSequence messageBody = null;
        Context context = getContext();
        final float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.getResources().getDisplayMetrics());
        final String memberId = notification.getTenantItem().getMemberId();
        MessageType messageType = notification.getMessageType();
        switch (messageType) {
            case VOIP:
                messageBody = MessageUtil.getVoipCallMessage(
                        context,
                        notification.getContent().getRawText()
                );
                break;
            case FILE:
                if (isImageMime(notification.getMimeType())) {
                    messageBody = context.getString(R.string.in_app_noti_message_image);
                } else if (isVideoMime(notification.getMimeType())) {
                    messageBody = context.getString(R.string.in_app_noti_message_video);
                } else {
                    messageBody = context.getString(R.string.in_app_noti_message_file);
                }
                break;
            case STICKER:
                messageBody = context.getString(R.string.in_app_noti_message_sticker);
                break;
            case REPLY:
                // For REPLY messages the content must be a MessageContentReply, or the cast
                // throws.
                MessageContentReply replyContent = (MessageContentReply) notification.getContent();

                String replyMessage = replyContent.getMessage();

                MessageType currentMessageType = replyContent.getCurrentMessageType();
                CharSequence rawMessage;
                // File and sticker replies show the generic push string, while other replies show
                // their rendered text; both are wrapped in the reply format.
                if (currentMessageType == MessageType.FILE || currentMessageType == MessageType.STICKER) {
                    rawMessage = context.getString(R.string.msg_recv_push);
                } else {
                    rawMessage = MentionSpanner.renderMentionsFor(context, memberId, EmojiUtil.toEmoji(replyMessage), textSize);
                }

                messageBody = context.getString(R.string.reply_message_format, rawMessage);
                break;
            case FORWARD:
                MessageContentForward forwardContent = (MessageContentForward)notification.getContent();

                MessageType forwardMessageType = forwardContent.getForwardedMessageType();
                // Forwarded text is rendered only when the forwarded type is neither file nor
                // sticker and the forwarded content is a MessageContentText; any other case gets
                // the generic push string.
                if((forwardMessageType == MessageType.FILE || forwardMessageType == MessageType.STICKER)
                        || !(forwardContent.getForwardedMessageContent() instanceof MessageContentText)) {
                    rawMessage = context.getString(R.string.msg_recv_push);
                } else {
                    rawMessage = MentionSpanner.renderMentionsFor(context, memberId, EmojiUtil.toEmoji(forwardContent.getForwardedText()), textSize);
                }

                messageBody = context.getString(R.string.forward_message_format, rawMessage);
                break;
            default:
                messageBody = MentionSpanner.renderMentionsFor(context, memberId, EmojiUtil.toEmoji(notification.getContent().getRawText()), textSize);
                break;
        }

        return messageBody;
    }

    /**
     * Substring match, so "image/png" returns true. FILE previews check image first, so a type
     * containing both words is shown as an image.
     */
    private boolean isImageMime(String mimeType) {
        if(StringUtils.isEmpty(mimeType)) {
            return false;
        }

        return (mimeType.contains("image"));
    }

    private boolean isVideoMime(String mimeType) {
        if(StringUtils.isEmpty(mimeType)) {
            return false;
        }

        return (mimeType.contains("video"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Allows state loss because onStop can run after the activity's state has been saved.
        dismissAllowingStateLoss();
        cancelVibration();
    }

    /**
     * Uses the same context and permission gate as vibrateIfAllowed but skips the ringer check, so
     * cancel is attempted even in silent mode.
     */
    private void cancelVibration() {
        boolean currentStatus;
        Context cxt = getContext();

        if(cxt == null) {
            currentStatus = false;
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(cxt, Manifest.permission.VIBRATE);
            currentStatus = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        if (!currentStatus) {
            return;
        }

        Vibrator vibrator = (Vibrator) cxt.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    @SuppressLint("CommitTransaction")
    public void showInActivity(Activity activity) {
        // Shows only in a FragmentActivity that is neither finishing nor destroyed; isDestroyed is
        // consulted only on API 17 and above, where it exists.
        if (activity instanceof FragmentActivity &&
                !activity.isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) ) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();

            String fragmentTag = "InAppNotificationFragment";
            // Keeps at most one banner under this tag: a visible one is dismissed, and a
            // non-visible one is removed directly, before the new one is shown.
            DialogFragment fragment = (DialogFragment) manager.findFragmentByTag(fragmentTag);
            if (fragment != null) {
                if (fragment.isVisible()) {
                    fragment.dismissAllowingStateLoss();
                } else {
                    manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }

            // The timer starts before show; four seconds later dismissIfVisible does nothing if
            // the banner was already dismissed or never became visible.
            scheduleAutoDismiss();

            show(manager, fragmentTag);
        }
    }

    private void scheduleAutoDismiss() {
        // dismiss after 4sec
        if(handler != null) {
            handler.postDelayed(this::dismissIfVisible, 4_000);
        }
    }

    private void dismissIfVisible() {
        if(isVisible()) {
            dismissAllowingStateLoss();
        }
    }

    private Intent createChannelIntent(String tenantId) {
        // The channel is addressed through the data URI's channelId. The tenant extra is added
        // only when non-empty. NEW_TASK together with CLEAR_TASK clears the existing task before
        // the target activity starts. Reads the notification field directly, so the caller must
        // have checked it for null.
        Intent intent = new Intent("com.dorvitro.messenger.action.VIEW");
        intent.setData(Uri.parse("dorvitro://channel?channelId=" + notification.getChannelId()));
        intent.putExtra("com.dorvitro.messenger.extra.from", "com.dorvitro.messenger.extra.from_in_app_noti");
        if(!TextUtils.isEmpty(tenantId)) {
            intent.putExtra("com.dorvitro.messenger.extra.tenantId", tenantId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
}
