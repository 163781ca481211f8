/*
 * Models a chat message as a fixed type plus mutable channel, sender, timing, attachment, flag and
 * sending-status fields set through Lombok setters. Helpers classify the type, turn the nullable
 * flag and status into booleans or a NONE reason, and pull the attached file out of file, forward
 * or reply content. A lazily built shared Gson registers MessageContentAdapter so the abstract
 * content field is written and read back as its concrete subclass.
 */
package com.dorvitro.messenger.entity.message;

import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Attachment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.List;

import lombok.Setter;

@Setter
public class Message {
    private final MessageType type;

    private String id;
    private long seq;
    private String channelId;

    private MessageContent content;
    private String senderId;
    private String senderIconUrl;
    private String senderName;

    private Date sentAt;
    private AttachFile file;
    private List<Attachment> attachments;
    /**
     * Starts as NORMAL, but a setter can still store null, which isEdited reads as not edited.
     */
    private MessageFlag flag = MessageFlag.NORMAL;

    private String token;
    private boolean isPrivateLog;

    private MessageSendingStatus sendStatus; // 전송 상태
    private MessageSendingStatusReason sendingReason; // 전송 실패 사유

    private String originalChannelId;
    private String originalMessageId;

    private String cmdToken;

    /**
     * Shared by every message and created on the first call to getMessageGson.
     */
    private static Gson messageGson;

    /**
     * Reads fields through getters, so file shows the value derived by getFile rather than the raw
     * field.
     */
    @Override
    public String toString() {
        return "Message(id=" + getId() + ", seq=" + getSeq() + ", type=" + getType()
                + ", channelId=" + getChannelId() + ", content=" + getContent()
                + ", senderId=" + getSenderId() + ", senderIconUrl=" + getSenderIconUrl()
                + ", senderName=" + getSenderName() + ", sentAt=" + getSentAt()
                + ", file=" + getFile() + ", attachments=" + getAttachments()
                + ", flag=" + getFlag() + ", token=" + getToken()
                + ", isPrivateLog=" + isPrivateLog() + ", sendStatus=" + getSendStatus()
                + ", sendingReason=" + getSendingReason()
                + ", originalChannelId=" + getOriginalChannelId()
                + ", originalMessageId=" + getOriginalMessageId()
                + ", cmdToken=" + getCmdToken() + ")";
    }

    public String getId() {
        return id;
    }

    public long getSeq() {
        return seq;
    }

    public MessageType getType() {
        return type;
    }

    public String getChannelId() {
        return channelId;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderIconUrl() {
        return senderIconUrl;
    }

    public String getSenderName() {
        return senderName;
    }

    public Date getSentAt() {
        return sentAt;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Leaves id, seq, sender, sentAt and send status unset for callers to fill through setters.
     */
    public Message(MessageType type, MessageContent content) {
        this.type = (type == null) ? MessageType.UNKNOWN : type;
        this.content = content;
    }

    public Message(MessageType type, String id, long seq, MessageContent content, String senderId,
                   String token, MessageSendingStatus sendStatus) {
        this.type = (type == null) ? MessageType.UNKNOWN : type;
        this.id = id;
        this.seq = seq;

        this.content = content;
        this.token = token;
        // Stamps the creation time from the current clock.
        this.sentAt = new Date();
        this.senderId = senderId;
        this.sendStatus = sendStatus;
    }

    public MessageFlag getFlag() {
        return flag;
    }

    public String getToken() {
        return token;
    }

    public boolean isPrivateLog() {
        return isPrivateLog;
    }

    public MessageSendingStatus getSendStatus() {
        return sendStatus;
    }

    public MessageSendingStatusReason getSendingReason() {
        return sendingReason;
    }

    public String getOriginalChannelId() {
        return originalChannelId;
    }

    public String getOriginalMessageId() {
        return originalMessageId;
    }

    public String getCmdToken() {
        return cmdToken;
    }

    /**
     * The adapter is registered for MessageContent so content is written with its class name and
     * restored into that subclass.
     */
    public static Gson getMessageGson() {
        if (messageGson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(MessageContent.class, new MessageContentAdapter());
            messageGson = builder.create();
        }
        return messageGson;
    }

    public boolean isBotMessage() {
        return type == MessageType.BOT || type == MessageType.WEB_HOOK || type == MessageType.COMMAND;
    }

    public boolean isMailMessage() {
        return type == MessageType.MAIL;
    }

    public boolean isEdited() {
        if (flag == null) {
            return false;
        }
        return flag == MessageFlag.EDITED;
    }

    public boolean isSent() {
        if (sendStatus == null) {
            return false;
        }
        return sendStatus.equals(MessageSendingStatus.SENT);
    }

    public boolean isSendFailed() {
        if (sendStatus == null) {
            return false;
        }
        return sendStatus.equals(MessageSendingStatus.SENDING_FAILED);
    }

    /**
     * Maps a missing reason to NONE so callers need no null check, while getSendingReason still
     * returns the raw value.
     */
    public MessageSendingStatusReason getReason() {
        if (sendingReason == null) {
            return MessageSendingStatusReason.NONE;
        }
        return sendingReason;
    }

    /**
     * FILE returns the field; FORWARD reads the file from forwarded MessageContentFile content;
     * REPLY returns the field only when the reply itself is a file. Other types, or FORWARD and
     * REPLY with content of another class, give null.
     */
    public AttachFile getFile() {
        if (type == MessageType.FILE) {
            return file;
        }

        if (type == MessageType.FORWARD
                && content instanceof MessageContentForward) {
            MessageContent forwardedContent = ((MessageContentForward) content).getForwardedMessageContent();
            return forwardedContent instanceof MessageContentFile
                    ? ((MessageContentFile) forwardedContent).getFile()
                    : null;
        }

        if (type == MessageType.REPLY && content instanceof MessageContentReply
                && ((MessageContentReply) content).getCurrentMessageType() == MessageType.FILE) {
            return file;
        }

        return null;
    }


    /**
     * Gives the file of the message being answered, read from the reply's original content, not
     * the reply's own file field.
     */
    public AttachFile getRepliedFile() {
        if (type == MessageType.REPLY && content instanceof MessageContentReply) {
            MessageContent content = ((MessageContentReply) this.content).getOriginalMessageContent();
            return content instanceof MessageContentFile
                    ? ((MessageContentFile) content).getFile()
                    : null;
        }

        return null;
    }

    @Deprecated
    public String getText() {
        // An absent content gives an empty string, and the content's getText also maps null raw
        // text to empty.
        return content != null ? content.getText() : "";
    }
}
