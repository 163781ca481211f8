/*
 * Shows text-based messages and serves as the parent of the reply and forward holders, which
 * override bindSentMessage and bindFailedMessage. bind stores the row's viewType, binds the common
 * layout, and then branches. Sent messages get text views from MessageTextBuilder plus translation
 * and attachment rows. Unsent ones get selected-state text and zero unread. lang and tenantId are
 * set through setters and read while building text and translations, so they must be set before
 * bind to take effect.
 */
package com.dorvitro.messenger.ui.channel.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.ui.channel.adapter.OnMessageEventListener;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageAttachmentView;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageTextBuilder;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageTranslateView;
import com.dorvitro.messenger.util.common.MediaUtil;

import java.util.ArrayList;
import java.util.List;

public class TextMessageViewHolder extends BaseMessageViewHolder {
    /**
     * Compared with the sender id to decide isMine; it must not be null, because bind calls equals
     * on it.
     */
    protected final String myMemberId;
    protected String lang, tenantId;
    /**
     * Holds the viewType from the latest bind, which is also passed as a background resource id to
     * the text and translation views.
     */
    protected int viewType;

    public static TextMessageViewHolder create(ViewGroup parent, String myMemberId, OnMessageEventListener listener) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_channel_log_type_common, parent, false);

        return new TextMessageViewHolder(view, myMemberId, listener);
    }

    /**
     * Package-private so that subclasses in this package can call it; other code goes through
     * create.
     */
    TextMessageViewHolder(View itemView, String myMemberId, OnMessageEventListener listener) {
        super(itemView, listener);
        this.myMemberId = myMemberId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    @Override
    public void bind(Message message, int unreadCount, boolean showSender, boolean showProfile, boolean showCap, int viewType) {
        super.bind(message, unreadCount, showSender, showProfile, showCap, viewType);
        // Stored before the layout bind and the branch below, so the overridden bind methods see
        // the current value.
        this.viewType = viewType;
        baseLayout.bind(message, showSender, showProfile, showCap, viewType);
        baseLayout.showSendSuccess();
        if (message.isSent()) {
            // isMine is true when the sender id equals myMemberId; a null sender id gives false.
            bindSentMessage(myMemberId.equals(message.getSenderId()));
            setUnreadCount(unreadCount);

        } else {
            bindFailedMessage(message.getText(), message.isSendFailed());
            baseLayout.setUnreadCount(0);
        }
    }

    @Override
    public void setUnreadCount(int unreadCount) {
        baseLayout.setUnreadCount(unreadCount);
    }

    public void setBotProfile(String memberId, String profileImageUrl, boolean isValid, String memberTag) {
        baseLayout.setBotProfile(memberId, profileImageUrl, isValid, memberTag);
    }

    // bind message

    protected void bindSentMessage(boolean isMine) {
        MessageTextBuilder messageTextBuilder = new MessageTextBuilder(itemView.getContext(), message.getText(), tenantId);
        List<View> views = messageTextBuilder.setEdited(message.isEdited())
                .setBackgroundResId(viewType)
                .build();
        baseLayout.setMessageView(views);
        addTranslations(itemView.getContext(), message.getAttachments(), isMine, message.getType());
        addAttachments(itemView.getContext(), message.getAttachments());
    }

    void bindFailedMessage(String text, boolean isFailed) {
        MessageTextBuilder messageTextBuilder = new MessageTextBuilder(itemView.getContext(), text, tenantId);
        List<View> views = messageTextBuilder.setSelectedState(true)
                .setBackgroundResId(viewType)
                .build();
        baseLayout.setMessageView(views);

        if (isFailed) {
            baseLayout.resetSendingStatus();
        }
    }

    // add translations & attachments

    void addTranslations(Context context, List<Attachment> attachments, boolean isMine, MessageType messageType) {
        // A null or empty list adds nothing.
        if (attachments == null || attachments.isEmpty()) {
            return;
        }

        List<View> translations = new ArrayList<>();
        int translationMinimumWidth = 0;
        for (Attachment it : attachments) {
            // Only translate attachments with a language are shown, and only when this holder's
            // lang is set. The sender sees every translation, while others see only the one
            // matching their lang.
            if (it != null
                    && it.getType() != null
                    && it.getType().equals(Attachment.Type.translate)
                    && it.getLang() != null
                    && lang != null
                    && (isMine || it.getLang().equals(lang))) {

                MessageTranslateView translationView = new MessageTranslateView(context);
                // Tracks the widest measured translation across all of those shown.
                translationMinimumWidth = Math.max(translationMinimumWidth,
                        translationView.measureTranslation(it.getText().trim(), viewType, messageType));

                translations.add(translationView);
                baseLayout.addMessageView(translationView);
            }
        }

        if (!translations.isEmpty()) {
            // The message and every translation share one minimum width: the larger of the current
            // message width and the widest translation. For example, a message of 200 with
            // translations of 150 and 260 gives 260 for all of them.
            int minWidth = Math.max(baseLayout.getMessageWidth(), translationMinimumWidth);
            baseLayout.setMessageMinimumWidth(minWidth);
            for (View view : translations) {
                view.setMinimumWidth(minWidth);
            }
        }
    }

    void addAttachments(Context context, List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }

        List<View> children = new ArrayList<>();
        boolean firstView = true;
        for (Attachment attachment : attachments) {
            if (attachment == null) {
                continue;
            }
            // 번역 첨부는 제외
            if (attachment.getType() != null
                    && attachment.getType().equals(Attachment.Type.translate)) {
                continue;
            }
            // A spacer precedes each attachment, except the first one when the message has no
            // text. Empty text with two attachments gives attachment, spacer, attachment; with
            // text it gives spacer, attachment, spacer, attachment.
            if (!firstView || !TextUtils.isEmpty(message.getText())) {
                View spacer = createSpacer(context, MediaUtil.dpToPx(3.0F));
                children.add(spacer);
            }
            children.add(createAttachmentView(context, attachment));
            // Cleared only after a shown attachment, so skipped null and translate entries do not
            // count as the first.
            firstView = false;
        }
        // If every entry was null or a translation, the attachment area is not touched.
        if (!children.isEmpty()) {
            baseLayout.setAttachmentView(children);
        }
    }

    private View createAttachmentView(Context context, Attachment attachment) {
        MessageAttachmentView attachmentView = new MessageAttachmentView(context);
        // Command-action state changes are reported together with the message and the attachment
        // they came from.
        attachmentView.setAttachment(attachment, state -> onAttachmentAction(attachment, state));
        attachmentView.setOnClickListener(v -> onAttachmentClick(attachment, v));
        attachmentView.setOnLongClickListener(v -> onAttachmentLongClick(attachment, v));
        return attachmentView;
    }

    private void onAttachmentAction(Attachment attachment, CommandAction state) {
        listener.onCommandActionClicked(message, attachment, state);
    }

    private void onAttachmentClick(Attachment attachment, View v) {
        listener.onAttachmentClicked(attachment);
    }

    private boolean onAttachmentLongClick(Attachment attachment, View v) {
        listener.onAttachmentLongClicked(attachment);
        // Returning true consumes the long press, so it does not also fire a click.
        return true;
    }

    /**
     * Full-width white spacer whose height is given in pixels.
     */
    private View createSpacer(Context context, int height) {
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setBackgroundResource(R.color.white);
        return view;
    }
}
