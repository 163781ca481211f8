/*
 * Shows a compact preview of the message being replied to inside a reply bubble: the sender's name
 * above one body, which is a small sticker, a file row or collapsed text. setContent is the only
 * entry point. It resets background and padding, binds the sender, then picks one body from the
 * original message's type, content class and status. A forwarded original is unwrapped one level
 * by bindForwarded. Each show or bind helper makes its own child visible and hides the other two,
 * so the helper that runs last decides what is on screen.
 */
package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ServiceRegistry;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.entity.message.MessageContent;
import com.dorvitro.messenger.entity.message.MessageContentFile;
import com.dorvitro.messenger.entity.message.MessageContentForward;
import com.dorvitro.messenger.entity.message.MessageContentReply;
import com.dorvitro.messenger.entity.message.MessageContentSticker;
import com.dorvitro.messenger.entity.message.MessageType;

import java.util.List;

public class MessageReplyView extends LinearLayout {
    /**
     * Child views are looked up once in init from the inflated layout and reused on every
     * setContent call.
     */
    private MessageStickerView stickerView;
    private MessageBaseSender senderView;
    private LinearLayout textContainer;
    private MessageFileView fileView;

    public MessageReplyView(Context context) {
        super(context);
        init(context);
    }

    public MessageReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageReplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_channel_log_reply, this, true);
        stickerView = findViewById(R.id.original_sticker);
        fileView = findViewById(R.id.original_file);
        textContainer = findViewById(R.id.original_text_container);
        senderView = findViewById(R.id.original_message_sender);
        // The sender row and sticker are put into their reply styles once here; setContent does
        // not change them, so the sticker keeps the small size from setReplied(true).
        senderView.setOriginalLogSenderStyle();
        stickerView.setReplied(true);
    }

    /**
     * isMyMessage only selects the background drawable. fileListener is used only when a file body
     * is bound, either directly or inside a forward.
     */
    public void setContent(MessageContentReply replyContent, boolean isMyMessage, MessageFileView.FileActionListener fileListener) {
        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.reply_message_default_padding);
        // Background and padding are reset on every call because the file branch below sets the
        // right padding to 0, and a reused view would otherwise keep that.
        View rootLayout = findViewById(R.id.reply_root_layout);

        int bgResId = isMyMessage ? R.drawable.original_messsage_background : R.drawable.original_messsage_background_for_other;
        rootLayout.setBackgroundResource(bgResId);
        rootLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);

        bindSender(replyContent);
        // The sender is made visible before the branch because the deleted-message path hides it
        // again; without this, a view that once showed a deleted original would keep the name
        // hidden.
        senderView.setVisibility(VISIBLE);

        MessageType originalMessageType = replyContent.getOriginalMessageType();
        MessageContentReply.Status status = replyContent.getOriginalMessageStatus();
        MessageContent contentData = replyContent.getOriginalMessageContent();
        boolean isDeleted = MessageContentReply.Status.DELETED.equals(status);

        // Sticker, file and forward bodies are used only when the status is NORMAL; any other
        // status, for example DELETED, falls through to the text branch.
        if (isStickerContent(originalMessageType, contentData)
                && MessageContentReply.Status.NORMAL.equals(status)) {
            showSticker(contentData.getRawText());
        } else if (isFileContent(originalMessageType, contentData)
                && MessageContentReply.Status.NORMAL.equals(status)) {
            bindFileMessage((MessageContentFile) contentData, fileListener);
            rootLayout.setPadding(defaultPadding, defaultPadding, 0, defaultPadding);
        } else if (originalMessageType == MessageType.FORWARD
                && MessageContentReply.Status.NORMAL.equals(status)) {
           bindForwarded((MessageContentForward) contentData, fileListener);
        } else {
            // For a deleted original, the localized deleted-message string replaces the content
            // and showText disables its views. Other non-normal statuses still show the original
            // raw text, and a null or empty text makes showText hide the text container.
            String text = isDeleted ? getContext().getString(R.string.message_deleted) : contentData.getRawText();
            showText(text, isDeleted);
            senderView.setVisibility(isDeleted ? GONE : VISIBLE);
        }
    }

    private void bindSender(MessageContentReply data) {
        String senderId;
        // For a forwarded original, the name shown belongs to the author of the forwarded message,
        // not to whoever forwarded it.
        if (data.getOriginalMessageType() == MessageType.FORWARD) {
            senderId = ((MessageContentForward)data.getOriginalMessageContent()).getForwardedMessageSenderId();
        } else {
            senderId = data.getOriginalMessageSenderId();
        }
        senderView.setSender(Mapper.getMemberName(senderId), Mapper.getSenderNickName(senderId), false, false);
    }

    private void bindForwarded(MessageContentForward data, MessageFileView.FileActionListener listener) {
       MessageType forwardedMessageType = data.getForwardedMessageType();
       MessageContent forwardedContent = data.getForwardedMessageContent();

        // Unlike setContent, no status is checked here: a sticker or file inside a forward is
        // shown as such, and anything else becomes text.
        if (isStickerContent(forwardedMessageType, forwardedContent)) {
            showSticker(forwardedContent.getRawText());
        } else if (isFileContent(forwardedMessageType, forwardedContent)
                && forwardedContent instanceof MessageContentFile) {
            bindFileMessage((MessageContentFile) forwardedContent, listener);
        } else {
            showText(forwardedContent.getRawText(), false);
        }
    }

    private boolean isStickerContent(MessageType originalMessageType, MessageContent contentData) {
        // Either signal is enough, so a STICKER type or a MessageContentSticker instance counts as
        // a sticker.
        return originalMessageType == MessageType.STICKER || contentData instanceof MessageContentSticker;
    }

    private boolean isFileContent(MessageType originalMessageType, MessageContent contentData) {
        return originalMessageType == MessageType.FILE || contentData instanceof MessageContentFile;
    }

    private void showSticker(String url) {
        // The content's raw text is the lookup key passed to the domain service; if the lookup
        // returns null, setSticker leaves the image as it was.
        Sticker sticker = ServiceRegistry.getDomainService().getSticker(url);
        stickerView.setVisibility(View.VISIBLE);
        stickerView.setSticker(sticker);
        fileView.setVisibility(View.GONE);
        textContainer.setVisibility(View.GONE);
    }

    private void bindFileMessage(MessageContentFile data, MessageFileView.FileActionListener listener) {
        fileView.setReplied(true);
        fileView.bindAttachFile(data.getFile());
        fileView.resetFileInfoPadding();
        fileView.setOnClickListener(listener);
        fileView.setVisibility(View.VISIBLE);
        stickerView.setVisibility(View.GONE);
        textContainer.setVisibility(View.GONE);
    }

    private void showText(String text, boolean isDeleted) {
        // Collapsed mode gives plain 13sp text, at most three ellipsized lines and no code-block
        // views. The null tenant id reaches LinkTouchMovementMethod only outside collapsed mode,
        // which does not occur here. A background id of 0 is passed to setBackgroundResource,
        // which removes each block's background so the reply bubble's drawable shows through.
        MessageTextBuilder builder = new MessageTextBuilder(getContext(), text, null);
        List<View> viewList = builder.setCollapsed(true).setBackgroundResId(0)
                .build();
        // When the builder returns nothing, only the text container is hidden; sticker and file
        // visibility are left as they were.
        if(viewList != null && !viewList.isEmpty()) {
            textContainer.removeAllViews();
            for (View view : viewList) {
                view.setEnabled(!isDeleted);
                textContainer.addView(view);
            }
            textContainer.setVisibility(View.VISIBLE);
            stickerView.setVisibility(View.GONE);
            fileView.setVisibility(View.GONE);
        } else {
            textContainer.setVisibility(View.GONE);
        }
    }
}
