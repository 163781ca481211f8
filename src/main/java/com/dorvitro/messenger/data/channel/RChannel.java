/*
 * Holds one channel's stored state as a Realm object keyed by channelId: title, members, image
 * ids, sequence counters, unread and mention counts and display flags. Each public getter and
 * setter goes through a matching realmGet$ or realmSet$ method. On a plain unmanaged instance
 * those methods read and write the Java fields, while Realm's proxy subclasses override them to
 * reach the database. The name constants let queries refer to fields without spelling the strings
 * inline.
 */
package com.dorvitro.messenger.data.channel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class RChannel extends RealmObject {

    /**
     * Field-name strings for Realm queries; each must equal its Java field name exactly, so
     * renaming type, channelId, unreadCount, updatedAt or opponentMemberId means editing the
     * matching constant too, or queries naming it fail at run time.
     */
    public static final String FIELD_NAME_TYPE = "type";
    public static final String FILED_NAME_CHANNEL_ID = "channelId";
    public static final String FIELD_NAME_UNREAD_COUNT = "unreadCount";
    public static final String FILED_NAME_UPDATED_AT = "updatedAt";
    public static final String FIELD_NAME_OPPONENT_MEMBER_ID = "opponentMemberId";

    // region: channel properties
    @PrimaryKey
    private String channelId;
    /**
     * channelId above is the primary key, so Realm keeps at most one RChannel row per channelId
     * value.
     */
    private String type;
    private long   updatedAt;
    private String title;
    private String subject;
    private String description;
    private String opponentMemberId;
    /**
     * A Realm list of plain strings; on an unmanaged instance it stays null until setMembers is
     * called, since nothing in this class creates it.
     */
    private RealmList<String> members;
    private String notificationType;
    private String language;
    private int    color;
    private String originImageId;
    private String thumbnailImageId;
    /**
     * Three independent longs; nothing in this class ties them together or checks their order.
     */
    private long   startSeq;
    private long   seq;
    private long   readSeq;
    /**
     * Counters are stored exactly as given; no setter here rejects negative values.
     */
    private int    unreadCount;
    private int    mentionCount;
    private boolean displayed;
    private boolean translationEnabled;
    // endregion

    public RChannel() {
        // True only when Realm instantiates one of its proxy subclasses, which binds the object to
        // its Realm context; a plain new RChannel() skips this and yields an unmanaged object
        // whose fields live only in memory.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each setter delegates to its realmSet$ method instead of assigning the field, so a managed
     * proxy writes through to Realm, which needs an open write transaction, while an unmanaged
     * copy just stores the value.
     */
    public void setChannelId(String channelId) {
        realmSet$channelId(channelId);
    }

    public void setColor(int color) {
        realmSet$color(color);
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setDisplayed(boolean displayed) {
        realmSet$displayed(displayed);
    }

    public void setLanguage(String language) {
        realmSet$language(language);
    }

    public void setMembers(RealmList<String> members) {
        realmSet$members(members);
    }

    public void setMentionCount(int mentionCount) {
        realmSet$mentionCount(mentionCount);
    }

    public void setNotificationType(String notificationType) {
        realmSet$notificationType(notificationType);
    }

    public void setOpponentMemberId(String opponentMemberId) {
        realmSet$opponentMemberId(opponentMemberId);
    }

    public void setOriginImageId(String originImageId) {
        realmSet$originImageId(originImageId);
    }

    public void setReadSeq(long readSeq) {
        realmSet$readSeq(readSeq);
    }

    public void setSeq(long seq) {
        realmSet$seq(seq);
    }

    public void setStartSeq(long startSeq) {
        realmSet$startSeq(startSeq);
    }

    public void setSubject(String subject) {
        realmSet$subject(subject);
    }

    public void setThumbnailImageId(String thumbnailImageId) {
        realmSet$thumbnailImageId(thumbnailImageId);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setTranslationEnabled(boolean translationEnabled) {
        realmSet$translationEnabled(translationEnabled);
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public void setUnreadCount(int unreadCount) {
        realmSet$unreadCount(unreadCount);
    }

    public void setUpdatedAt(long updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    /**
     * Getters likewise go through realmGet$ so a managed instance returns the current database
     * value rather than the Java field.
     */
    public String getChannelId() {
        return realmGet$channelId();
    }

    public String getType() {
        return realmGet$type();
    }

    public long getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getSubject() {
        return realmGet$subject();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public String getOpponentMemberId() {
        return realmGet$opponentMemberId();
    }

    /**
     * realmGet$members returns a raw RealmList, so this return is an unchecked conversion and
     * nothing here checks the element type.
     */
    public RealmList<String> getMembers() {
        return realmGet$members();
    }

    public String getNotificationType() {
        return realmGet$notificationType();
    }

    public String getLanguage() {
        return realmGet$language();
    }

    public int getColor() {
        return realmGet$color();
    }

    public String getOriginImageId() {
        return realmGet$originImageId();
    }

    public String getThumbnailImageId() {
        return realmGet$thumbnailImageId();
    }

    public long getStartSeq() {
        return realmGet$startSeq();
    }

    public long getSeq() {
        return realmGet$seq();
    }

    public long getReadSeq() {
        return realmGet$readSeq();
    }

    public int getUnreadCount() {
        return realmGet$unreadCount();
    }

    public int getMentionCount() {
        return realmGet$mentionCount();
    }

    public boolean isDisplayed() {
        return realmGet$displayed();
    }

    public boolean isTranslationEnabled() {
        return realmGet$translationEnabled();
    }

    // region: getters and setters
    public String realmGet$channelId() {
        // On an unmanaged object these accessors are the whole storage path: they touch only the
        // Java fields, and their names must keep the realmGet$ and realmSet$ form that Realm's
        // proxies override.
        return this.channelId;
    }

    public int realmGet$color() {
        return this.color;
    }

    public String realmGet$description() {
        return this.description;
    }

    public boolean realmGet$displayed() {
        return this.displayed;
    }

    public String realmGet$language() {
        return this.language;
    }

    /**
     * Raw RealmList in both this getter and its setter, so the element type is fixed only by the
     * field declaration.
     */
    public RealmList realmGet$members() {
        return this.members;
    }

    public int realmGet$mentionCount() {
        return this.mentionCount;
    }

    public String realmGet$notificationType() {
        return this.notificationType;
    }

    public String realmGet$opponentMemberId() {
        return this.opponentMemberId;
    }

    public String realmGet$originImageId() {
        return this.originImageId;
    }

    public long realmGet$readSeq() {
        return this.readSeq;
    }

    public long realmGet$seq() {
        return this.seq;
    }

    public long realmGet$startSeq() {
        return this.startSeq;
    }

    public String realmGet$subject() {
        return this.subject;
    }

    public String realmGet$thumbnailImageId() {
        return this.thumbnailImageId;
    }

    public String realmGet$title() {
        return this.title;
    }

    public boolean realmGet$translationEnabled() {
        return this.translationEnabled;
    }

    public String realmGet$type() {
        return this.type;
    }

    public int realmGet$unreadCount() {
        return this.unreadCount;
    }

    public long realmGet$updatedAt() {
        return this.updatedAt;
    }

    /**
     * Setters assign without validation or copying, so null strings pass straight through.
     */
    public void realmSet$channelId(String value) {
        this.channelId = value;
    }

    public void realmSet$color(int value) {
        this.color = value;
    }

    public void realmSet$description(String value) {
        this.description = value;
    }

    public void realmSet$displayed(boolean value) {
        this.displayed = value;
    }

    public void realmSet$language(String value) {
        this.language = value;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list on an unmanaged
     * object show through getMembers.
     */
    public void realmSet$members(RealmList value) {
        this.members = value;
    }

    public void realmSet$mentionCount(int value) {
        this.mentionCount = value;
    }

    public void realmSet$notificationType(String value) {
        this.notificationType = value;
    }

    public void realmSet$opponentMemberId(String value) {
        this.opponentMemberId = value;
    }

    public void realmSet$originImageId(String value) {
        this.originImageId = value;
    }

    public void realmSet$readSeq(long value) {
        this.readSeq = value;
    }

    public void realmSet$seq(long value) {
        this.seq = value;
    }

    public void realmSet$startSeq(long value) {
        this.startSeq = value;
    }

    public void realmSet$subject(String value) {
        this.subject = value;
    }

    public void realmSet$thumbnailImageId(String value) {
        this.thumbnailImageId = value;
    }

    public void realmSet$title(String value) {
        this.title = value;
    }

    public void realmSet$translationEnabled(boolean value) {
        this.translationEnabled = value;
    }

    public void realmSet$type(String value) {
        this.type = value;
    }

    public void realmSet$unreadCount(int value) {
        this.unreadCount = value;
    }

    /**
     * Each stored field follows the same four-method pattern of getter, setter, realmGet$ and
     * realmSet$; a new field needs all four to behave alike on managed and unmanaged objects.
     */
    public void realmSet$updatedAt(long value) {
        this.updatedAt = value;
    }
    // endregion
}
