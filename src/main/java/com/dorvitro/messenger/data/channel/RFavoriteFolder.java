/*
 * Stores a named favorites folder as a Realm object holding a primary-key id, a title and an
 * ordered list of RFavoriteChannel links. As in the other Realm models here, getters go through
 * realmGet$ so managed proxies can read from the database.
 */
package com.dorvitro.messenger.data.channel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class RFavoriteFolder extends RealmObject {
    @PrimaryKey
    private String id;
    private String title;
    /**
     * Links to whole RFavoriteChannel objects rather than their ids; null on an unmanaged folder
     * built with the no-argument constructor.
     */
    private RealmList<RFavoriteChannel> channels;

    public String getId() {
        return realmGet$id();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public RealmList<RFavoriteChannel> getChannels() {
        return realmGet$channels();
    }

    public RFavoriteFolder() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public RFavoriteFolder(String id, String title, RealmList<RFavoriteChannel> channels) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$title(title);
        // Stores the caller's list reference itself.
        realmSet$channels(channels);
    }
    // region: getters and setters
    public RealmList realmGet$channels() {
        return this.channels;
    }

    public String realmGet$id() {
        return this.id;
    }

    public String realmGet$title() {
        return this.title;
    }

    public void realmSet$channels(RealmList value) {
        this.channels = value;
    }

    public void realmSet$id(String value) {
        this.id = value;
    }

    public void realmSet$title(String value) {
        this.title = value;
    }
    // endregion
}
