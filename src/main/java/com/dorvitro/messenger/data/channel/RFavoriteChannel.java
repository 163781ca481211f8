/*
 * Records one channel marked as a favorite, pairing a channelId with a memberId under its own
 * primary key id, plus an isNotInFolder flag. Values are set through the constructors or the
 * realmSet$ accessors, since the class offers no plain setters.
 */
package com.dorvitro.messenger.data.channel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class RFavoriteChannel extends RealmObject {
    /**
     * Primary key, so Realm stores at most one favorite per id; unlike the other fields it has
     * package access rather than private.
     */
    @PrimaryKey
    String id;

    private String channelId;
    private String memberId;
    private boolean isNotInFolder;

    public String getId() {
        return realmGet$id();
    }

    public boolean isNotInFolder() {
        return realmGet$isNotInFolder();
    }

    public String getChannelId() {
        return realmGet$channelId();
    }

    public String getMemberId() {
        return realmGet$memberId();
    }

    public RFavoriteChannel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Leaves isNotInFolder at its default of false.
     */
    public RFavoriteChannel(String id, String channelId, String memberId) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$channelId(channelId);
        realmSet$memberId(memberId);
    }

    /**
     * The only constructor that sets isNotInFolder.
     */
    public RFavoriteChannel(String id, String channelId, String memberId, boolean isNotInFolder) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$channelId(channelId);
        realmSet$memberId(memberId);
        realmSet$isNotInFolder(isNotInFolder);
    }

    // region: getters and setters
    public String realmGet$channelId() {
        return this.channelId;
    }

    public String realmGet$id() {
        return this.id;
    }

    public boolean realmGet$isNotInFolder() {
        return this.isNotInFolder;
    }

    public String realmGet$memberId() {
        return this.memberId;
    }

    public void realmSet$channelId(String value) {
        this.channelId = value;
    }

    public void realmSet$id(String value) {
        this.id = value;
    }

    /**
     * Besides the four-argument constructor, this accessor is the one way to change the flag after
     * construction.
     */
    public void realmSet$isNotInFolder(boolean value) {
        this.isNotInFolder = value;
    }

    public void realmSet$memberId(String value) {
        this.memberId = value;
    }
    // endregion
}
