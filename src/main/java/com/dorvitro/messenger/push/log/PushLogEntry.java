/*
 * Realm-persisted record of one received push, holding message identifiers, timing and the
 * device's notification state at arrival. Public setX methods forward to realmSet$ or storeX
 * methods, and toString reads back through realmGet$ accessors, so field access goes through
 * methods a Realm proxy subclass can override. PushLogRepository fills instances while they are
 * unmanaged, copies them into the push-log Realm and formats them with toString for its log-text
 * query.
 */
package com.dorvitro.messenger.push.log;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class PushLogEntry extends RealmObject {

    private String channelId;
    private String title;
    private String messageId;
    private String senderId;
    private String sentDateTime;
    /**
     * Wall-clock milliseconds when the app logged the push. PushLogRepository filters on this
     * field by the name "receivedAt", so renaming it breaks that range query.
     */
    private long receivedAt;
    /**
     * True when the push arrived without a title or without content, as PushLogRepository decides.
     */
    private boolean silentPush;
    private boolean background;
    /**
     * Importance, ringer mode and Do Not Disturb mode are stored as the raw ints the caller passes
     * in. No mapping to names happens here.
     */
    private int importance;
    private int ringerMode;
    private int doNotDisturbMode;
    private String pushConfig;

    public void setChannelId(String channelId) {
        realmSet$channelId(channelId);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setMessageId(String messageId) {
        storeMessageId(messageId);
    }

    public void setSenderId(String senderId) {
        realmSet$senderId(senderId);
    }

    public void setSentDateTime(String sentDateTime) {
        storeSentDateTime(sentDateTime);
    }

    public void setReceivedAt(long receivedAt) {
        storeReceivedAt(receivedAt);
    }

    public void setSilentPush(boolean silentPush) {
        storeSilentPush(silentPush);
    }

    public void setBackground(boolean background) {
        storeBackground(background);
    }

    public void setImportance(int importance) {
        storeImportance(importance);
    }

    public void setRingerMode(int ringerMode) {
        storeRingerMode(ringerMode);
    }

    public void setDoNotDisturbMode(int doNotDisturbMode) {
        storeDoNotDisturbMode(doNotDisturbMode);
    }

    public void setPushConfig(String pushConfig) {
        storePushConfig(pushConfig);
    }

    @Override
    public String toString() {
        // Every value is read through its realmGet$ accessor rather than the field, so a managed
        // object reports its stored data. PushLogRepository joins these strings, one line per
        // entry, into the text it returns.
        return "PushLog(" +
                "channelId=" + realmGet$channelId() +
                ", title=" + realmGet$title() +
                ", messageId=" + realmGet$messageId() +
                ", senderId=" + realmGet$senderId() +
                ", sentAt=" + realmGet$sentDateTime() +
                ", receivedAt=" + realmGet$receivedAt() +
                ", isSilentPush=" + realmGet$silentPush() +
                ", isBackground=" + realmGet$background() +
                ", importance=" + realmGet$importance() +
                ", ringerMode=" + realmGet$ringerMode() +
                ", doNotDisturbMode=" + realmGet$doNotDisturbMode() +
                ", pushConfig=" + realmGet$pushConfig() +
                ")";
    }

    public PushLogEntry() {
        // Only a Realm proxy instance gets its object context injected. A plain new PushLogEntry,
        // as created before copyToRealm, skips this and stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The storeX methods write fields directly and are what most public setX methods above
     * delegate to.
     */
    public void storeImportance(int importance) {
        this.importance = importance;
    }

    public void storeRingerMode(int ringerMode) {
        this.ringerMode = ringerMode;
    }

    public void storeDoNotDisturbMode(int doNotDisturbMode) {
        this.doNotDisturbMode = doNotDisturbMode;
    }

    public void storeSilentPush(boolean silentPush) {
        this.silentPush = silentPush;
    }

    public void storeBackground(boolean background) {
        this.background = background;
    }

    public void storeMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void storeSentDateTime(String sentDateTime) {
        this.sentDateTime = sentDateTime;
    }

    public void storePushConfig(String pushConfig) {
        this.pushConfig = pushConfig;
    }

    public void storeReceivedAt(long receivedAt) {
        this.receivedAt = receivedAt;
    }


    public String realmGet$messageId() {
        return messageId;
    }

    public String realmGet$sentDateTime() {
        return sentDateTime;
    }

    public long realmGet$receivedAt() {
        return receivedAt;
    }

    public boolean realmGet$silentPush() {
        return silentPush;
    }

    public boolean realmGet$background() {
        return background;
    }

    public int realmGet$importance() {
        return importance;
    }

    public int realmGet$ringerMode() {
        return ringerMode;
    }

    public int realmGet$doNotDisturbMode() {
        return doNotDisturbMode;
    }

    public String realmGet$pushConfig() {
        return pushConfig;
    }

    /**
     * These accessors serve the three string fields whose public setters go through realmSet$
     * instead of a storeX method.
     */
    public String realmGet$channelId() { return this.channelId; }

    public String realmGet$senderId() { return this.senderId; }

    public String realmGet$title() { return this.title; }

    public void realmSet$channelId(String str) { this.channelId = str; }

    public void realmSet$senderId(String str) { this.senderId = str; }

    public void realmSet$title(String str) { this.title = str; }
}
