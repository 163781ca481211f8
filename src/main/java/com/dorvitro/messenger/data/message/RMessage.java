/*
 * Realm-persisted form of a chat message, keyed by id, holding sequence number, channel, sender
 * fields, send state, tokens and attachment strings. Public getters and setters go only through
 * the realmGet$ and realmSet$ accessors. On a managed Realm proxy those accessors are overridden
 * to read and write the database, while on a plain instance they touch the fields below. The
 * FIELD_NAME constants give field names for use in queries.
 */
package com.dorvitro.messenger.data.message;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class RMessage extends RealmObject {

    /**
     * These strings must stay equal to the field names below. Renaming a field without updating
     * its constant breaks any query built with the constant, such as one on "seq".
     */
    public static final String FIELD_NAME_ID = "id";
    public static final String FIELD_NAME_SEQ = "seq";
    public static final String FIELD_NAME_CHANNEL_ID = "channelId";

    /**
     * id is the primary key, so Realm allows only one stored object per id in this table.
     */
    @PrimaryKey
    private String id;
    /**
     * seq and channelId are the pair that MessageSynchronizer passes when removing a message for a
     * Deleted event.
     */
    private long seq;
    /**
     * The message type is stored as a plain string rather than an enum.
     */
    private String type;
    private String channelId;
    private String text;
    private String senderName;
    private String senderIconUrl;
    private String senderId;
    private long sentAt;
    private String file;

    /**
     * A Realm list of strings, so the attachment values are stored inline with the message row.
     */
    private RealmList<String> attachments;

    private String flag;
    private String token;
    /**
     * The Java name starts with "is" while the setter is setPrivateLog, so Realm's field name and
     * the bean property name differ.
     */
    private boolean isPrivateLog;
    private String sendStatus;
    private String cmdToken;

    /**
     * Reads through the getters rather than the fields, so a managed proxy prints its stored
     * values instead of its unused plain fields.
     */
    @Override
    public String toString() {
        return "RMessage(" +
                "id=" + getId() +
                ", seq=" + getSeq() +
                ", type=" + getType() +
                ", channelId=" + getChannelId() +
                ", text=" + getText() +
                ", senderName=" + getSenderName() +
                ", senderIconUrl=" + getSenderIconUrl() +
                ", senderId=" + getSenderId() +
                ", sentAt=" + getSentAt() +
                ", file=" + getFile() +
                ", attachments=" + getAttachments() +
                ", flag=" + getFlag() +
                ", token=" + getToken() +
                ", isPrivateLog=" + isPrivateLog() +
                ", sendStatus=" + getSendStatus() +
                ", cmdToken=" + getCmdToken() + ")";
    }

    /**
     * A Realm-managed subclass instance injects its Realm object context here before any accessor
     * is used. For a plain new RMessage() the check is false, and the object stays detached until
     * copied into Realm.
     */
    public RMessage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) RMessage.this).realm$injectObjectContext();
        }
    }

    /**
     * All getters delegate to realmGet$ accessors, never to fields directly, so they work on both
     * managed and detached objects.
     */
    public String getId() {
        return realmGet$id();
    }

    public long getSeq() {
        return realmGet$seq();
    }

    public String getType() {
        return realmGet$type();
    }

    public String getChannelId() {
        return realmGet$channelId();
    }

    public String getText() {
        return realmGet$text();
    }

    public String getSenderName() {
        return realmGet$senderName();
    }

    public String getSenderIconUrl() {
        return realmGet$senderIconUrl();
    }

    public String getSenderId() {
        return realmGet$senderId();
    }

    public long getSentAt() {
        return realmGet$sentAt();
    }

    public String getFile() {
        return realmGet$file();
    }

    /**
     * On a managed object this returns the live stored list, so changes to it must happen inside a
     * Realm write transaction.
     */
    public RealmList<String> getAttachments() {
        return realmGet$attachments();
    }

    public String getFlag() {
        return realmGet$flag();
    }

    public String getToken() {
        return realmGet$token();
    }

    /**
     * Named isPrivateLog to match the boolean field, which means there is no getPrivateLog.
     */
    public boolean isPrivateLog() {
        return realmGet$isPrivateLog();
    }

    public String getSendStatus() {
        return realmGet$sendStatus();
    }

    public String getCmdToken() {
        return realmGet$cmdToken();
    }

    /**
     * Setters likewise delegate to realmSet$ accessors. On a managed object they must be called
     * inside a write transaction.
     */
    public void setId(String id) {
        realmSet$id(id);
    }

    /**
     * The warning is suppressed because no code in view calls this setter directly.
     */
    @SuppressWarnings("unused")
    public void setSeq(long seq) {
        realmSet$seq(seq);
    }

    @SuppressWarnings("unused")
    public void setType(String type) {
        realmSet$type(type);
    }

    @SuppressWarnings("unused")
    public void setChannelId(String channelId) {
        realmSet$channelId(channelId);
    }

    @SuppressWarnings("unused")
    public void setText(String text) {
        realmSet$text(text);
    }

    @SuppressWarnings("unused")
    public void setSenderName(String senderName) {
        realmSet$senderName(senderName);
    }

    @SuppressWarnings("unused")
    public void setSenderIconUrl(String senderIconUrl) {
        realmSet$senderIconUrl(senderIconUrl);
    }

    @SuppressWarnings("unused")
    public void setSenderId(String senderId) {
        realmSet$senderId(senderId);
    }

    @SuppressWarnings("unused")
    public void setSentAt(long sentAt) {
        realmSet$sentAt(sentAt);
    }

    @SuppressWarnings("unused")
    public void setFile(String file) {
        realmSet$file(file);
    }

    @SuppressWarnings("unused")
    public void setAttachments(RealmList<String> attachments) {
        realmSet$attachments(attachments);
    }

    @SuppressWarnings("unused")
    public void setFlag(String flag) {
        realmSet$flag(flag);
    }

    @SuppressWarnings("unused")
    public void setToken(String token) {
        realmSet$token(token);
    }

    /**
     * Writes the isPrivateLog field despite the shorter setter name.
     */
    @SuppressWarnings("unused")
    public void setPrivateLog(boolean privateLog) {
        realmSet$isPrivateLog(privateLog);
    }

    @SuppressWarnings("unused")
    public void setSendStatus(String sendStatus) {
        realmSet$sendStatus(sendStatus);
    }

    @SuppressWarnings("unused")
    public void setCmdToken(String cmdToken) {
        realmSet$cmdToken(cmdToken);
    }

    /**
     * Returns a raw RealmList, and the typed getter above narrows it to RealmList<String>.
     */
    public RealmList realmGet$attachments() {
        return attachments;
    }

    public String realmGet$channelId() {
        return channelId;
    }

    public String realmGet$cmdToken() {
        return cmdToken;
    }

    public String realmGet$file() {
        return file;
    }

    public String realmGet$flag() {
        return flag;
    }

    public String realmGet$id() {
        return id;
    }

    public boolean realmGet$isPrivateLog() {
        return isPrivateLog;
    }

    public String realmGet$sendStatus() {
        return sendStatus;
    }

    public String realmGet$senderIconUrl() {
        return senderIconUrl;
    }

    public String realmGet$senderId() {
        return senderId;
    }

    public String realmGet$senderName() {
        return senderName;
    }

    public long realmGet$sentAt() {
        return sentAt;
    }

    public long realmGet$seq() {
        return seq;
    }

    public String realmGet$text() {
        return text;
    }

    public String realmGet$token() {
        return token;
    }

    public String realmGet$type() {
        return type;
    }

    /**
     * Accepts a raw RealmList, and setAttachments is the typed entry point that passes strings.
     */
    public void realmSet$attachments(RealmList attachments) {
        this.attachments = attachments;
    }

    public void realmSet$channelId(String channelId) {
        this.channelId = channelId;
    }

    public void realmSet$cmdToken(String cmdToken) {
        this.cmdToken = cmdToken;
    }

    public void realmSet$file(String file) {
        this.file = file;
    }

    public void realmSet$flag(String flag) {
        this.flag = flag;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$isPrivateLog(boolean isPrivateLog) {
        this.isPrivateLog = isPrivateLog;
    }

    public void realmSet$sendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void realmSet$senderIconUrl(String senderIconUrl) {
        this.senderIconUrl = senderIconUrl;
    }

    public void realmSet$senderId(String senderId) {
        this.senderId = senderId;
    }

    public void realmSet$senderName(String senderName) {
        this.senderName = senderName;
    }

    public void realmSet$sentAt(long sentAt) {
        this.sentAt = sentAt;
    }

    public void realmSet$seq(long seq) {
        this.seq = seq;
    }

    public void realmSet$text(String text) {
        this.text = text;
    }

    public void realmSet$token(String token) {
        this.token = token;
    }

    public void realmSet$type(String type) {
        this.type = type;
    }
}
