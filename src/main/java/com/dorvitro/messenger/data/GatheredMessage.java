/*
 * Flattens a Message into a fixed set of fields, together with a channel title and a delete flag
 * supplied by the caller. The static from method is the only way to create one. The constructor
 * copies ids and time from the message, looks up the sender name, nickname and profile URL through
 * Mapper, and picks one text and one attachment based on the message type. There are no setters,
 * so the fields cannot be reassigned after construction.
 */
package com.dorvitro.messenger.data;

import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageContent;
import com.dorvitro.messenger.entity.message.MessageContentForward;
import com.dorvitro.messenger.entity.message.MessageContentReply;
import com.dorvitro.messenger.entity.message.MessageType;

import java.util.Date;
import java.util.List;

public class GatheredMessage {
    private String messageId;
    private String channelId;
    private String senderId;
    private String senderName;
    private String senderNickName;
    private String channelTitle;
    private String profileUrl;
    private Date sentAt;
    private String text;
    private boolean isPrivateMessage;
    private AttachFile file;
    private Attachment attachment;
    private boolean canDelete;

    public String getMessageId() {
        return messageId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public Date getSentAt() {
        return sentAt;
    }

    public String getText() {
        return text;
    }

    public boolean isPrivateMessage() {
        return isPrivateMessage;
    }

    public AttachFile getFile() {
        return file;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public static GatheredMessage from(Message message, String channelTitle, boolean canDelete) {
        return new GatheredMessage(message, channelTitle, canDelete);
    }

    private GatheredMessage(Message msg, String channelTitle, boolean canDelete) {
        this.messageId = msg.getId();
        this.channelId = msg.getChannelId();
        this.senderId = msg.getSenderId();
        this.senderName = Mapper.getSenderName(msg);
        // The nickname is looked up by sender id alone, while the name and profile URL take the
        // whole message.
        this.senderNickName = Mapper.getSenderNickName(msg.getSenderId());
        this.channelTitle = channelTitle;
        this.profileUrl = Mapper.getSenderProfileUrl(msg);
        this.sentAt = msg.getSentAt();
        this.text = getTextFromMessage(msg);
        this.isPrivateMessage = msg.isPrivateLog();
        this.file = msg.getFile();
        this.attachment = getRepresentativeAttachment(msg);
        this.canDelete = canDelete;
    }

    private String getTextFromMessage(Message message) {
        MessageType msgType = message.getType();
        MessageContent msgContent = message.getContent();

        // Both the type and the content class must match; a REPLY whose content is some other
        // class falls back to the message text. A reply yields the reply's own message, and a
        // forward yields the forwarded text.
        if (msgType == MessageType.REPLY && msgContent instanceof MessageContentReply) {
            return ((MessageContentReply) msgContent).getMessage();
        } else if (msgType == MessageType.FORWARD && msgContent instanceof MessageContentForward) {
            return ((MessageContentForward) msgContent).getForwardedText();
        } else {
            return message.getText();
        }
    }

    private Attachment getRepresentativeAttachment(Message message) {
        MessageType msgType = message.getType();
        MessageContent msgContent = message.getContent();

        // For forwards, the attachment comes from the forwarded content, not from the forwarding
        // message's own list.
        if (msgType == MessageType.FORWARD && msgContent instanceof MessageContentForward) {
            MessageContentForward forwardContent = (MessageContentForward) msgContent;
            List<Attachment> attachments = forwardContent.getForwardedAttachments();
            return getNoTranslationAttachment(attachments);
        } else {
            List<Attachment> attachments = message.getAttachments();
            return getNoTranslationAttachment(attachments);
        }
    }

    private Attachment getNoTranslationAttachment(List<Attachment> attachments) {
        // A null list yields null.
        if (attachments == null) {
            return null;
        }

        // Returns the first non-null attachment that is not a translation. For example,
        // [translate, image] gives the image, and a list of only translations or nulls gives null.
        for (Attachment attachment : attachments) {
            if (attachment != null && attachment.getType() != Attachment.Type.translate) {
                return attachment;
            }
        }
        return null;
    }
}
