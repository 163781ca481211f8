/*
 * Holds favorite folders and the favorite channels kept outside folders, with lookups by id over
 * both lists.
 */
package com.dorvitro.messenger.data;

import com.dorvitro.messenger.entity.FavoriteChannel;
import com.dorvitro.messenger.entity.FavoriteFolder;

import java.util.ArrayList;
import java.util.List;

public class Favorites {

    private List<FavoriteFolder> folders = new ArrayList<>();
    private List<FavoriteChannel> channels = new ArrayList<>();

    @Override
    public String toString() {
        return "Favorites(folders=" + getFolders() + ", channels=" + getChannels() + ")";
    }

    public List<FavoriteFolder> getFolders() {
        return folders;
    }

    public List<FavoriteChannel> getChannels() {
        return channels;
    }

    /**
     * Returns the first folder whose id matches, or null if none does.
     */
    public FavoriteFolder getFolder(String folderId) {
        for (FavoriteFolder folder : folders) {
            if (folder.getId().equals(folderId)) {
                return folder;
            }
        }
        return null;
    }

    public FavoriteChannel getChannel(String channelId) {
        // Channels inside folders are searched before top-level ones, so an id present in both
        // returns the folder's entry; the result is null if the id is absent.
        for (FavoriteFolder folder : folders) {
            // This local shadows the field; the second loop below reads the field's top-level
            // list.
            List<FavoriteChannel> channels = folder.getChannels();
            for (FavoriteChannel favoriteChannel : channels) {
                if (favoriteChannel.getChannelId().equals(channelId)) {
                    return favoriteChannel;
                }
            }
        }

        for (FavoriteChannel channel : channels) {
            if (channel.getChannelId().equals(channelId)) {
                return channel;
            }
        }
        return null;
    }
}
