package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageSendingStatusReason;
import com.dorvitro.messenger.util.common.MediaUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The frame every chat row shares: the date and new-message lines, the sender's picture and name,
 * the message views with their attachments below, and beside them the unread count, the time and
 * the sending state. The holders put the message views in; this layout reports taps to its
 * OnMessageActionListener.
 */
public class MessageBaseLayout extends LinearLayout {
    private MessageDividerView dividerView;
    private MessageBaseProfileView profileView;
    private MessageBaseSender senderView;
    private View capView;
    private View bubbleView;
    private LinearLayout messageContainer;
    private LinearLayout attachmentContainer;
    private TextView unreadCountView;
    private TextView timeView;
    private View sendingView;
    private View failedLayout;
    private View retryButton;

    private OnMessageActionListener listener;
    /**
     * Set by the holders. Pictures and stickers have no bubble and so no cap.
     */
    private boolean capVisible = true;
    private boolean groupedWithPrevious;
    private boolean clickEnabled = true;

    public MessageBaseLayout(Context context) {
        super(context);
        init(context);
    }

    public MessageBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageBaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_message_base, this, true);
        dividerView = findViewById(R.id.message_base_divider);
        profileView = findViewById(R.id.message_base_profile);
        senderView = findViewById(R.id.message_base_sender);
        capView = findViewById(R.id.message_base_cap);
        bubbleView = findViewById(R.id.message_base_bubble);
        messageContainer = findViewById(R.id.message_base_message_container);
        attachmentContainer = findViewById(R.id.message_base_attachment_container);
        unreadCountView = findViewById(R.id.message_base_unread_count);
        timeView = findViewById(R.id.message_base_time);
        sendingView = findViewById(R.id.message_base_sending);
        failedLayout = findViewById(R.id.message_base_failed);
        retryButton = findViewById(R.id.message_base_retry);
        View cancelButton = findViewById(R.id.message_base_cancel);

        profileView.setOnClickListener(v -> onMessageClick());
        senderView.setOnClickListener(v -> onMessageClick());
        bubbleView.setOnLongClickListener(this::onMessageLongClick);
        retryButton.setOnClickListener(v -> onRetryClick());
        cancelButton.setOnClickListener(v -> onCancelClick());
    }

    public void setOnClickListener(OnMessageActionListener listener) {
        this.listener = listener;
    }

    /**
     * With clicks disabled the row no longer opens the message menu on a long press; the message
     * views keep their own listeners.
     */
    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
        bubbleView.setLongClickable(enabled);
    }

    /**
     * A message grouped with the one before it (same sender, close in time) hides the picture and
     * name; one grouped with the next leaves the time to that one. The last row of the list keeps
     * some space below it. The background resource is the bubble colour, which the cap takes.
     */
    public void bind(Message message, boolean groupedWithPrevious, boolean groupedWithNext, boolean isLastMessage, int backgroundResId) {
        this.groupedWithPrevious = groupedWithPrevious;
        attachmentContainer.removeAllViews();
        attachmentContainer.setVisibility(GONE);

        if (groupedWithPrevious) {
            profileView.setVisibility(INVISIBLE);
            senderView.setVisibility(GONE);
        } else {
            profileView.setVisibility(VISIBLE);
            senderView.setVisibility(VISIBLE);
            bindSender(message);
        }

        Date sentAt = message.getSentAt();
        if (groupedWithNext || sentAt == null) {
            timeView.setVisibility(GONE);
        } else {
            timeView.setText(new SimpleDateFormat("a hh:mm", Locale.getDefault()).format(sentAt));
            timeView.setVisibility(VISIBLE);
        }

        capView.setBackgroundResource(backgroundResId);
        updateCap();

        if (message.isSent()) {
            showSendSuccess();
        } else if (message.isSendFailed()) {
            setSendingStatus(message.getReason());
        } else {
            showSending();
        }

        int bottom = isLastMessage ? MediaUtil.dpToPx(12) : MediaUtil.dpToPx(2);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottom);
    }

    /**
     * Same as bind.
     */
    public void bindMessage(Message message, boolean groupedWithPrevious, boolean groupedWithNext, boolean isLastMessage, int backgroundResId) {
        bind(message, groupedWithPrevious, groupedWithNext, isLastMessage, backgroundResId);
    }

    private void bindSender(Message message) {
        String senderId = message.getSenderId();
        senderView.setSender(Mapper.getSenderName(message),
                message.isBotMessage() ? "" : Mapper.getSenderNickName(senderId),
                message.isBotMessage(),
                message.isPrivateLog());
        String profileUrl = Mapper.getSenderProfileUrl(message);
        if (message.isBotMessage()) {
            profileView.setBotProfileImage(profileUrl);
        } else {
            profileView.setProfileImage(profileUrl, senderId);
        }
    }

    /**
     * Shows a fixed sender instead of the message's own. The picture is the profile image URL, or
     * the fallback image URL when that is empty.
     */
    public void setBotProfile(String name, String profileImageUrl, boolean isPrivate, String fallbackImageUrl) {
        if (groupedWithPrevious) {
            return;
        }
        senderView.setSender(name, "", true, isPrivate);
        boolean hasImage = profileImageUrl != null && !profileImageUrl.isEmpty();
        profileView.setBotProfileImage(hasImage ? profileImageUrl : fallbackImageUrl);
    }

    /**
     * The date line shows above the first message of a day, the new-message line above the
     * message whose seq is the read marker.
     */
    public void bindDivider(Message message, Date previousSentAt, long readMarkerSeq) {
        dividerView.bindDate(message.getSeq(), previousSentAt, message.getSentAt());
        dividerView.setNewMessageVisible(readMarkerSeq == message.getSeq());
    }

    // message views

    public void setMessageView(View view) {
        setMessageView(Collections.singletonList(view));
    }

    public void setMessageView(List<View> views) {
        messageContainer.removeAllViews();
        for (View view : views) {
            addMessageView(view);
        }
    }

    /**
     * A view that already sits in another parent (a holder sets the same views again on every
     * bind) is moved here. Text takes its own long presses, so text views are given the row's.
     */
    public void addMessageView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view instanceof TextView || view instanceof MessageTranslateView) {
            view.setOnLongClickListener(this::onMessageLongClick);
        }
        messageContainer.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The width the message views take on one line, before any minimum width is set.
     */
    public int getMessageWidth() {
        messageContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return messageContainer.getMeasuredWidth();
    }

    public void setMessageMinimumWidth(int minWidth) {
        for (int i = 0; i < messageContainer.getChildCount(); i++) {
            messageContainer.getChildAt(i).setMinimumWidth(minWidth);
        }
    }

    public void setAttachmentView(List<View> views) {
        attachmentContainer.removeAllViews();
        for (View view : views) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            attachmentContainer.addView(view);
        }
        attachmentContainer.setVisibility(views.isEmpty() ? GONE : VISIBLE);
    }

    public void setCapVisible(boolean visible) {
        capVisible = visible;
        updateCap();
    }

    private void updateCap() {
        // Only the first message of a group points at its sender.
        capView.setVisibility(capVisible && !groupedWithPrevious ? VISIBLE : INVISIBLE);
    }

    // status

    /**
     * Zero or less hides the count.
     */
    public void setUnreadCount(int unreadCount) {
        if (unreadCount > 0) {
            unreadCountView.setText(String.valueOf(unreadCount));
            unreadCountView.setVisibility(VISIBLE);
        } else {
            unreadCountView.setVisibility(GONE);
        }
    }

    public void showSendSuccess() {
        sendingView.setVisibility(GONE);
        failedLayout.setVisibility(GONE);
    }

    private void showSending() {
        sendingView.setVisibility(VISIBLE);
        failedLayout.setVisibility(GONE);
        timeView.setVisibility(GONE);
    }

    /**
     * The message could not be sent: it can be sent again or deleted.
     */
    public void resetSendingStatus() {
        setSendingStatus(MessageSendingStatusReason.NONE);
    }

    /**
     * A file too big to send can only be deleted; for any other reason it can also be sent again.
     */
    public void setSendingStatus(MessageSendingStatusReason reason) {
        sendingView.setVisibility(GONE);
        timeView.setVisibility(GONE);
        failedLayout.setVisibility(VISIBLE);
        retryButton.setVisibility(reason == MessageSendingStatusReason.FILE_SIZE_TOO_BIG ? GONE : VISIBLE);
    }

    // clicks

    private void onMessageClick() {
        if (listener != null) {
            listener.onMessageClick();
        }
    }

    private boolean onMessageLongClick(View v) {
        if (listener != null && clickEnabled) {
            listener.onMessageLongClick();
        }
        return true;
    }

    private void onRetryClick() {
        if (listener != null) {
            listener.onRetryClick();
        }
    }

    private void onCancelClick() {
        if (listener != null) {
            listener.onCancelClick();
        }
    }

    public interface OnMessageActionListener {
        /**
         * The sender's picture or name was tapped.
         */
        void onMessageClick();

        void onRetryClick();

        void onCancelClick();

        void onMessageLongClick();
    }
}
