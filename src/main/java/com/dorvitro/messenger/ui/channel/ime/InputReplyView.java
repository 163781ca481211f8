/*
 * Shows the message being replied to: a sender line and one body, either sticker, file or
 * collapsed text. setMessage picks the path. A REPLY with reply content previews that reply's
 * current content, a FORWARD previews the forwarded content under its original sender, and any
 * other message previews itself. Each show method sets the visibility of all three body views, so
 * switching messages swaps the body. The close button calls the ReplyCloseListener given to
 * setMessage.
 */
package com.dorvitro.messenger.ui.channel.ime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ServiceRegistry;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageContent;
import com.dorvitro.messenger.entity.message.MessageContentFile;
import com.dorvitro.messenger.entity.message.MessageContentForward;
import com.dorvitro.messenger.entity.message.MessageContentReply;
import com.dorvitro.messenger.entity.message.MessageContentSticker;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageBaseSender;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageFileView;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageStickerView;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageTextBuilder;

import java.util.List;

public class InputReplyView extends LinearLayout {

    /**
     * Callback for the close button, registered through setMessage.
     */
    interface ReplyCloseListener {
        void onCloseReply();
    }

    private LinearLayout originalTextContainer;
    private MessageStickerView stickerView;
    private MessageFileView fileView;
    private View closeButton;
    private MessageBaseSender senderView;

    public InputReplyView(Context context) {
        super(context);
        init(context);
    }

    public InputReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InputReplyView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_chat_reply_preview, this, true);
        closeButton = findViewById(R.id.btn_close_preview);
        stickerView = findViewById(R.id.original_sticker);
        fileView = findViewById(R.id.original_file);
        originalTextContainer = findViewById(R.id.original_text_container);
        senderView = findViewById(R.id.original_message_sender);
        // Sender and sticker styling is applied once at inflation and shared by every preview.
        senderView.setOriginalLogSenderStyle();
        stickerView.setReplied(true);
    }

    private static void notifyClose(final ReplyCloseListener replyCloseListener, final View view) {
        replyCloseListener.onCloseReply();
    }

    public void setMessage(final Message message, final ReplyCloseListener replyCloseListener) {
        // With a null listener, any close listener set by an earlier call stays attached.
        if (replyCloseListener != null) {
            closeButton.setOnClickListener(v -> notifyClose(replyCloseListener, v));
        }

        MessageType type = message.getType();
        MessageContent content = message.getContent();

        // A REPLY whose content is not a MessageContentReply falls through to setNormalMessage.
        if (type == MessageType.REPLY && content instanceof MessageContentReply) {
            setReplyMessage(message);
        } else if (type == MessageType.FORWARD) {
            setForwardMessage(message);
        } else {
            setNormalMessage(message);
        }
    }

    /**
     * The preview follows the reply content's own currentMessageType and text, while the sender
     * and the file come from the outer message.
     */
    private void setReplyMessage(Message message) {
        MessageContentReply contentReply = (MessageContentReply) message.getContent();
        setSenderInfo(message.getSenderId());

        MessageType currentMessageType = contentReply.getCurrentMessageType();
        if (currentMessageType == MessageType.STICKER) {
            showStickerPreview(contentReply.getMessage());
        } else if (currentMessageType == MessageType.FILE) {
            showFilePreview(message.getFile(), null);
        } else {
            showTextPreview(contentReply.getMessage());
        }
    }

    private void setForwardMessage(Message message) {
        // Returns without touching the views when the content is not a forward, which leaves the
        // previous preview in place.
        if (message == null || !(message.getContent() instanceof MessageContentForward)) {
            return;
        }

        MessageContentForward contentForward = (MessageContentForward) message.getContent();
        MessageType forwardedMessageType = contentForward.getForwardedMessageType();
        MessageContent forwardedMessageContent = contentForward.getForwardedMessageContent();

        setSenderInfo(contentForward.getForwardedMessageSenderId());

        // Either the type or the content class is enough to count as a sticker, and the forwarded
        // raw text is then used as the sticker id.
        if (isStickerMessage(forwardedMessageType, forwardedMessageContent)) {
            showStickerPreview(forwardedMessageContent.getRawText());
        } else if (isFileMessage(forwardedMessageType, forwardedMessageContent)
                && forwardedMessageContent instanceof MessageContentFile) {
            // The file preview is used only when the content is a MessageContentFile.
            showFilePreview(((MessageContentFile) forwardedMessageContent).getFile(), null);
        } else {
            // Any forwarded content that is neither a sticker nor a MessageContentFile is shown as
            // text.
            showTextPreview(forwardedMessageContent.getRawText());
        }
    }

    private void setNormalMessage(Message message) {
        MessageType type = message.getType();
        MessageContent content = message.getContent();

        setSenderInfo(message.getSenderId());

        // When content is null and the type is not FILE, no new body is shown and the previous one
        // stays.
        if (type == MessageType.STICKER && content != null) {
            showStickerPreview(content.getRawText());
        } else if (type == MessageType.FILE) {
            showFilePreview(message.getFile(), null);
        } else if (content != null) {
            showTextPreview(content.getRawText());
        }
    }

    /**
     * Name and nickname are both resolved from the sender id through Mapper.
     */
    private void setSenderInfo(String senderId) {
        senderView.setSender(
                Mapper.getMemberName(senderId),
                Mapper.getSenderNickName(senderId),
                false,
                false
        );
    }

    private boolean isStickerMessage(MessageType type, MessageContent content) {
        return type == MessageType.STICKER || content instanceof MessageContentSticker;
    }

    private boolean isFileMessage(MessageType type, MessageContent content) {
        return type == MessageType.FILE || content instanceof MessageContentFile;
    }

    private void showStickerPreview(final String stickId) {
        Sticker sticker = ServiceRegistry.getDomainService().getSticker(stickId);
        fileView.setVisibility(GONE);
        originalTextContainer.setVisibility(GONE);
        stickerView.setVisibility(VISIBLE);
        stickerView.setSticker(sticker);
    }

    /**
     * Every caller here passes null for bindingData.
     */
    private void showFilePreview(final AttachFile file, final MessageFileView.FileActionListener bindingData) {
        originalTextContainer.setVisibility(GONE);
        stickerView.setVisibility(GONE);
        fileView.setReplied(true);
        fileView.bindAttachFile(file);
        fileView.resetFileInfoPadding();
        fileView.setOnClickListener(bindingData);
        fileView.setVisibility(VISIBLE);
    }

    private void showTextPreview(final String text) {
        stickerView.setVisibility(GONE);
        fileView.setVisibility(GONE);

        List<View> viewList = new MessageTextBuilder(getContext(), text, null)
                .setCollapsed(true)
                .setBackgroundResId(0)
                .build();


        // An empty build result hides the container; old views are removed only when new ones
        // replace them.
        if (viewList == null || viewList.isEmpty()) {
            originalTextContainer.setVisibility(GONE);
        } else {
            originalTextContainer.removeAllViews();
            for (View view : viewList) {
                originalTextContainer.addView(view);
            }

            originalTextContainer.setVisibility(VISIBLE);
        }
    }
}
