/*
 * Extends the text-message holder to show replies. A MessageReplyView shows the quoted original,
 * and a MessageReplyContentLayout shows the reply's own body, which is a file, a sticker or text
 * depending on the content's current message type. Both views are created once and reinstalled on
 * every bind through bindReply. Sent replies also get translation and attachment rows from the
 * message, while unsent ones use placeholder handling and reset the sending status on failure.
 * Taps on the quote go to onReplyClicked, and long presses on the quote, the body or its text go
 * to onMessageClicked.
 */
package com.dorvitro.messenger.ui.channel.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ServiceRegistry;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.entity.message.MessageContentReply;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.ui.channel.MessageReplyContentLayout;
import com.dorvitro.messenger.ui.channel.adapter.OnMessageEventListener;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageFileView;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageReplyView;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageTextBuilder;
import com.dorvitro.messenger.util.common.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ReplyMessageViewHolder extends TextMessageViewHolder {

    private MessageReplyView replyView;
    private MessageReplyContentLayout replyContentLayout;

    public static ReplyMessageViewHolder createReply(ViewGroup p, String memberId, OnMessageEventListener listener) {
        View view = LayoutInflater.from(p.getContext()).inflate(R.layout.viewholder_channel_log_type_common, p, false);
        return new ReplyMessageViewHolder(view, memberId, listener);
    }

    private ReplyMessageViewHolder(View itemView, String memberId, OnMessageEventListener listener) {
        // The parent constructor stores memberId as myMemberId for ownership checks.
        super(itemView, memberId, listener);
        Context context = itemView.getContext();

        replyView = new MessageReplyView(context);
        replyView.setOnLongClickListener(this::onReplyLongClick);

        replyContentLayout = new MessageReplyContentLayout(context);
        // The quote and the body each get their own long-press handler, but both report the same
        // message.
        replyContentLayout.setOnLongClickListener(this::onReplyContentLongClick);
    }

    private boolean onReplyLongClick(View v) {
        listener.onMessageClicked(message);

        return true;
    }

    private boolean onReplyContentLongClick(View v) {
        listener.onMessageClicked(message);

        return true;
    }

    @Override
    public void setUnreadCount(int unreadCount) {
        baseLayout.setUnreadCount(unreadCount);
    }

    // bind failed message

    @Override
    protected void bindFailedMessage(String text, boolean isFailed) {
        // Unsent replies pass true for isMine, so they are styled as the user's own.
        bindReply(true);

        if (isFailed) {
            baseLayout.resetSendingStatus();
        }
    }

    @Override
    protected void bindSentMessage(boolean isMine) {
        bindReply(isMine);
        // bindReply has already set the message views, and translation views are appended to them
        // afterwards.
        addTranslations(itemView.getContext(), message.getAttachments(), isMine, MessageType.REPLY);
        addAttachments(itemView.getContext(), message.getAttachments());
    }

    private void bindReply(boolean isMine) {
        MessageContentReply messageReply = (MessageContentReply) message.getContent();
        bindReplyContent(itemView.getContext(), messageReply, isMine);
        // Message views are reset on every bind, after their content has been filled.
        baseLayout.setMessageView(Arrays.asList(replyView, replyContentLayout));
    }

    private void bindReplyContent(Context context, MessageContentReply messageReply, boolean isMine) {
        // The quote uses replyFileListener, so its file actions refer to the replied file, while
        // the body below uses the base fileListener.
        replyView.setContent(messageReply, isMine, replyFileListener);
        // The click listener is replaced on each bind so that it captures the current reply
        // content.
        replyView.setOnClickListener(v -> onReplyClick(messageReply, v));

        MessageType messageType = messageReply.getCurrentMessageType();
        String messageText = messageReply.getMessage();

        // For FILE, the message text is used as a local path only while the message is unsent. For
        // STICKER, it is the sticker id. Any other type is rendered as text.
        if (MessageType.FILE.equals(messageType)) {
            bindReplyFile(messageText, fileListener);

        } else if (MessageType.STICKER.equals(messageType)) {
            bindReplySticker(messageText);
        } else {
            List<View> views = createReplyTextViews(context, messageText, message.isEdited(), message.isSent());
            replyContentLayout.setContentViews(views);
        }
    }

    private void onReplyClick(MessageContentReply messageReply, View v) {
        listener.onReplyClicked(messageReply);
    }

    // file
    private void bindReplyFile(String messageText, MessageFileView.FileActionListener fileViewActionListener) {
        if (message.isSent()) {
            AttachFile file = message.getFile();
            bindReplyFileContent(file, fileViewActionListener);

        } else {
            File file = new File(messageText);
            boolean sendFailed = message.isSendFailed();
            bindFailedReplyFile(file, sendFailed);
        }
    }

    private void bindReplyFileContent(AttachFile attachFile, MessageFileView.FileActionListener fileViewActionListener) {
        baseLayout.showSendSuccess();

        // Image hides the cap and every other result shows it; no preview row is added here.
        String type = replyContentLayout.showFileAttachment(attachFile, fileViewActionListener);

        if (StringUtils.isNotEmpty(type)) {
            if ("image".equals(type)) {
                baseLayout.setCapVisible(false);
            } else {
                baseLayout.setCapVisible(true);
            }
        } else {
            baseLayout.setCapVisible(true);
        }
    }

    private void bindFailedReplyFile(File file, boolean isFailed) {
        // A true result from showLocalFile hides the cap, and false shows it.
        if (replyContentLayout.showLocalFile(file, isFailed)) {
            baseLayout.setCapVisible(false);
        } else {
            baseLayout.setCapVisible(true);
        }
        if (isFailed) {
            baseLayout.resetSendingStatus();
        }
    }

    // sticker
    private void bindReplySticker(String stickerId) {
        Sticker sticker = ServiceRegistry.getDomainService().getSticker(stickerId);
        replyContentLayout.showSticker(sticker);
    }

    // text
    private List<View> createReplyTextViews(Context context, String messageText, boolean edited, boolean isSent) {
        MessageTextBuilder messageTextBuilder = new MessageTextBuilder(context, messageText, tenantId);
        List<View> views =
                messageTextBuilder.setEdited(edited)
                        .setSelectedState(!isSent)
                        .setBackgroundResId(viewType)
                        .build();
        // Top padding is removed from the first view and bottom padding from the last, and
        // horizontal padding is always zeroed. With three views, view 0 keeps only its bottom
        // padding, view 2 only its top, and view 1 both; a single view loses both.
        int size = views.size();
        for (int i = 0; i < size; i++) {
            View view = views.get(i);
            view.setPadding(0, i == 0 ? 0 : view.getPaddingTop(), 0, i == size - 1 ? 0 : view.getPaddingBottom());
            bindLongClick(view);
        }

        return views;
    }

    private void bindLongClick(View view) {
        view.setOnLongClickListener(this::onReplyTextLongClick);
    }

    private boolean onReplyTextLongClick(View v) {
        listener.onMessageClicked(message);

        return true;
    }

    /**
     * Attached only to the quote view. File-info clicks report a RepliedFile event, and image
     * clicks open the original through onReplyClicked once the content is confirmed to be a reply.
     */
    private final MessageFileView.FileActionListener replyFileListener = new MessageFileView.FileActionListener() {
        @Override
        public void onFileInfoClick() {
            if (listener != null && message != null) {
                listener.onMessageEvent(OnMessageEventListener.EventType.RepliedFile, message);
                AnalyticsHolder.logEvent(EventClick.ClickChatFileDownload);
            }
        }

        @Override
        public void onImageClick() {
            if (listener != null && message != null && message.getContent() instanceof MessageContentReply) {
                listener.onReplyClicked((MessageContentReply) message.getContent());
            }
        }

        @Override
        public void onCancelClick() {
            if (listener != null && message != null) {
                listener.onMessageEvent(OnMessageEventListener.EventType.CancelSend, message);
            }
        }

        @Override
        public void onFileLongClick() {
            if (listener != null && message != null) {
                listener.onMessageClicked(message);
            }
        }
    };
}
