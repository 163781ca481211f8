/*
 * Named folder that groups a member's favourite channels. Equality and hashing use id, title and
 * the channel list. The channel count tolerates a null list.
 */
package com.dorvitro.messenger.entity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFolder {
    /**
     * Fields are package-private, so code in the same package can change them without the setters.
     */
    String id;

    String title;

    List<FavoriteChannel> channels;

    protected boolean canEqual(Object o) {
        return o instanceof FavoriteFolder;
    }

    /**
     * The channel lists are compared element by element; FavoriteChannel uses identity equality,
     * so folders match only when they hold the very same channel objects in the same order.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FavoriteFolder)) {
            return false;
        }
        FavoriteFolder other = (FavoriteFolder) o;
        if (!other.canEqual(this)) {
            return false;
        }
        String id = getId();
        String otherId = other.getId();
        if (id == null ? otherId != null : !id.equals(otherId)) {
            return false;
        }
        String title = getTitle();
        String otherTitle = other.getTitle();
        if (title == null ? otherTitle != null : !title.equals(otherTitle)) {
            return false;
        }
        List<FavoriteChannel> channels = getChannels();
        List<FavoriteChannel> otherChannels = other.getChannels();
        return channels == null ? otherChannels == null : channels.equals(otherChannels);
    }

    @Override
    public int hashCode() {
        int result = 1;
        String id = getId();
        result = result * 59 + (id == null ? 43 : id.hashCode());
        String title = getTitle();
        result = result * 59 + (title == null ? 43 : title.hashCode());
        List<FavoriteChannel> channels = getChannels();
        // The hash depends on the list contents, so adding a channel to a folder stored in a hash
        // set breaks lookups for it.
        result = result * 59 + (channels == null ? 43 : channels.hashCode());
        return result;
    }

    /**
     * Stores the given list itself, unlike the constructor, so later changes to the caller's list
     * show up here and null is accepted.
     */
    public void setChannels(List<FavoriteChannel> channels) {
        this.channels = channels;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String toString() {
        return "FavoriteFolder(id=" + getId() + ", title=" + getTitle() + ", channels=" + getChannels() + ")";
    }

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public List<FavoriteChannel> getChannels() {
        return this.channels;
    }

    /**
     * Copying the list keeps the caller's later changes out of the folder; a null argument makes
     * the ArrayList constructor throw NullPointerException.
     */
    public FavoriteFolder(String id, String title, List<FavoriteChannel> channels) {
        this.id = id;
        this.title = title;
        this.channels = new ArrayList<>(channels);
    }

    /**
     * Returns 0 for a null list, which can only arise through setChannels or direct field access.
     */
    public int getChannelCount() {
        return (this.channels == null) ? 0 : this.channels.size();
    }
}
