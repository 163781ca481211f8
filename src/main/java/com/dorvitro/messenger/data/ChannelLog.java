/*
 * Gson model of one channel message. JSON keys fill the public fields; responseType,
 * replaceOriginal and deleteOriginal carry no @SerializedName. The int constants list the values
 * used in type and the bits used in flags. adjustReplyMessage rewrites the text of a reply into a
 * JSON object that holds the reply text together with the log it answers, which it looks up in a
 * map the caller supplies, keyed by numeric id. isSentMessage sorts type values. Fields are public
 * and are also reached through setters and getters, and toString reads them through those getters.
 */
package com.dorvitro.messenger.data;

import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Attachment;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ChannelLog {
    @SerializedName("id")
    public String id;

    @SerializedName("channelId")
    public String channelId;

    /**
     * Bit set built from the CHANNELLOG_FLAG_* values. 0x0001 and 0x0002 are separate bits, so a
     * value of 3 carries both.
     */
    @SerializedName("flags")
    public int flags;

    @SerializedName("senderId")
    public String senderId;

    @SerializedName("customIconUrl")
    public String customIconUrl;

    @SerializedName("customName")
    public String customName;

    @SerializedName("sentAt")
    public long sentAt;

    @SerializedName("startSeq")
    public long startSeq;

    @SerializedName("lastSeq")
    public long lastSeq;

    @SerializedName("seq")
    public long seq;

    @SerializedName("text")
    public String text;

    /**
     * Holds one of the CHANNELLOG_TYPE_* values, 0 to 10; isSentMessage and adjustReplyMessage
     * branch on it.
     */
    @SerializedName("type")
    public int type;

    @SerializedName("mentionCount")
    public int mentionCount;

    @SerializedName("unreadCount")
    public int unreadCount;

    @SerializedName("attachments")
    public List<Attachment> attachments;

    @SerializedName("file")
    public AttachFile file;

    @SerializedName("token")
    public String token;

    @SerializedName("cmdToken")
    public String cmdToken;

    /**
     * Stored as a string, but adjustReplyMessage acts on it only when it parses as a positive
     * long, such as "42".
     */
    @SerializedName("originalLogId")
    public String originalLogId;

    public ResponseType responseType;

    public boolean replaceOriginal;

    public boolean deleteOriginal;

    @Override
    public String toString() {
        // Every field is read through its getter; attachments and file print through their own
        // toString.
        return "ChannelLog(id=" + this.getId() + ", channelId=" + this.getChannelId() + ", flags=" + this.getFlags() + ", senderId=" + this.getSenderId() + ", customIconUrl=" + this.getCustomIconUrl() + ", customName=" + this.getCustomName() + ", sentAt=" + this.getSentAt() + ", startSeq=" + this.getStartSeq() + ", lastSeq=" + this.getLastSeq() + ", seq=" + this.getSeq() + ", text=" + this.getText() + ", type=" + this.getType() + ", mentionCount=" + this.getMentionCount() + ", unreadCount=" + this.getUnreadCount() + ", attachments=" + this.getAttachments() + ", file=" + this.getFile() + ", token=" + this.getToken() + ", cmdToken=" + this.getCmdToken() + ", originalLogId=" + this.getOriginalLogId() + ", responseType=" + this.getResponseType() + ", replaceOriginal=" + this.isReplaceOriginal() + ", deleteOriginal=" + this.isDeleteOriginal() + ")";
    }


    public static final int CHANNELLOG_TYPE_NORMAL = 0;
    public static final int CHANNELLOG_TYPE_SYSTEM = 1;
    public static final int CHANNELLOG_TYPE_WEBHOOK = 2;
    public static final int CHANNELLOG_TYPE_BOT = 3;
    public static final int CHANNELLOG_TYPE_FILE = 4;
    public static final int CHANNELLOG_TYPE_STICKER = 5;
    public static final int CHANNELLOG_TYPE_COMMAND = 6;
    public static final int CHANNELLOG_TYPE_VOIP = 7;
    public static final int CHANNELLOG_TYPE_MAIL = 8;
    public static final int CHANNELLOG_TYPE_FORWARD = 9;
    public static final int CHANNELLOG_TYPE_REPLY = 10;

    /**
     * Flag values are bits, and NORMAL is zero, meaning neither bit is set.
     */
    public static final int CHANNELLOG_FLAG_NORMAL = 0;
    public static final int CHANNELLOG_FLAG_DELETED = 0x0001;
    public static final int CHANNELLOG_FLAG_EDITED = 0x0002;

    public enum Action {
        CREATE,   // 메세지 추가
        UPDATE,   // 메세지 수정
        DELETE    // 메세지 삭제
    }

    /**
     * Gson reads and writes these constants as "ephemeral" and "inChannel" rather than by their
     * constant names.
     */
    public enum ResponseType {
        @SerializedName("ephemeral")
        EPHEMERAL,
        @SerializedName("inChannel")
        IN_CHANNEL
    }

    /**
     * Shape of the JSON that adjustReplyMessage stores in text: a "message" string and a "log"
     * object.
     */
    private static class ReplyText {
        @SerializedName("message")
        private final String message;

        @SerializedName("log")
        private final ChannelLog log;

        private ReplyText(String message, ChannelLog log) {
            this.message = message;
            // Gson leaves out null fields by default, so the empty ChannelLog keeps a "log" object
            // in the output even when the original was not found in the map.
            this.log = null != log ? log : new ChannelLog();
        }
    }

    /**
     * One Gson instance shared by every adjustReplyMessage call; a default Gson can be shared
     * across threads.
     */
    private static final Gson gson = new Gson();

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCmdToken(String cmdToken) {
        this.cmdToken = cmdToken;
    }

    public void setCustomIconUrl(String customIconUrl) {
        this.customIconUrl = customIconUrl;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setDeleteOriginal(boolean deleteOriginal) {
        this.deleteOriginal = deleteOriginal;
    }

    public void setFile(AttachFile file) {
        this.file = file;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastSeq(long lastSeq) {
        this.lastSeq = lastSeq;
    }

    public void setMentionCount(int mentionCount) {
        this.mentionCount = mentionCount;
    }

    public void setOriginalLogId(String originalLogId) {
        this.originalLogId = originalLogId;
    }

    public void setReplaceOriginal(boolean replaceOriginal) {
        this.replaceOriginal = replaceOriginal;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setStartSeq(long startSeq) {
        this.startSeq = startSeq;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getId() {
        return id;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getFlags() {
        return flags;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getCustomIconUrl() {
        return customIconUrl;
    }

    public String getCustomName() {
        return customName;
    }

    public long getSentAt() {
        return sentAt;
    }

    public long getStartSeq() {
        return startSeq;
    }

    public long getLastSeq() {
        return lastSeq;
    }

    public long getSeq() {
        return seq;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public int getMentionCount() {
        return mentionCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public AttachFile getFile() {
        return file;
    }

    public String getToken() {
        return token;
    }

    public String getCmdToken() {
        return cmdToken;
    }

    public String getOriginalLogId() {
        return originalLogId;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public boolean isReplaceOriginal() {
        return replaceOriginal;
    }

    public boolean isDeleteOriginal() {
        return deleteOriginal;
    }

    /**
     * Acts only on type REPLY with a non-null originalLogId. For example, originalLogId "42" looks
     * up key 42L, and text "hi" becomes JSON with message "hi" and log set to that entry, or to an
     * empty log if key 42 is missing. Each call wraps the current text again, so a second call
     * nests the first result inside the new message.
     */
    public void adjustReplyMessage(Map<Long, ChannelLog> logMap) {
        if (type != CHANNELLOG_TYPE_REPLY || null == originalLogId) {
            return;
        }

        Long originalId;
        try {
            originalId = Long.valueOf(originalLogId);
        } catch (NumberFormatException e) {
            // A non-numeric id such as "abc" becomes -1, which the check below rejects, so text
            // stays as it was.
            originalId = -1L;
        }
        // Ids of zero or below are skipped as well, and text is left unchanged.
        if (originalId > 0) {
            ChannelLog orginalLog = logMap.get(originalId);
            ReplyText replyText = new ReplyText(text, orginalLog);
            text = gson.toJson(replyText);
        }
    }

    /**
     * True for NORMAL, FILE, FORWARD, REPLY, STICKER and VOIP. False for SYSTEM, WEBHOOK, BOT,
     * COMMAND, MAIL and any value outside 0 to 10.
     */
    public static boolean isSentMessage(int type) {
        return  type == CHANNELLOG_TYPE_NORMAL ||
                type == CHANNELLOG_TYPE_FILE ||
                type == CHANNELLOG_TYPE_FORWARD ||
                type == CHANNELLOG_TYPE_REPLY ||
                type == CHANNELLOG_TYPE_STICKER ||
                type == CHANNELLOG_TYPE_VOIP;
    }
}
