/*
 * Keeps favorite folders, and favorite channels that sit in no folder, in memory, and announces
 * changes through a FavoriteEvent stream. Every read and write of the lists holds the favorites
 * monitor. An event carries a group and a child position: a folder's index, or folders.size() for
 * the folderless group that getFavoriteFolderList appends last, with -1 meaning the whole list or
 * no specific child. A PublishSubject only reaches current subscribers, so a late subscriber
 * misses earlier events.
 */
package com.dorvitro.messenger.data.channel;

import com.dorvitro.messenger.data.Favorites;
import com.dorvitro.messenger.domain.FavoriteEvent;
import com.dorvitro.messenger.entity.FavoriteChannel;
import com.dorvitro.messenger.entity.FavoriteFolder;
import com.dorvitro.messenger.util.common.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class FavorityRepository {

    private final Favorites favorites = new Favorites();
    private final PublishSubject<FavoriteEvent> favoriteEventPublisher = PublishSubject.create();

    public Observable<FavoriteEvent> getFavoriteEvent() {
        // hide() keeps callers from casting the stream back to the subject and emitting into it.
        return favoriteEventPublisher.hide();
    }

    /**
     * Replaces both lists together under the lock, so readers never see half of an update, and a
     * null list leaves that part empty. The (-1, -1) event, which means a full reload, is sent
     * after the lock is released.
     */
    public synchronized void setFavorites(final List<FavoriteFolder> folders, final List<FavoriteChannel> channels) {
        synchronized (favorites) {
            favorites.getFolders().clear();
            favorites.getChannels().clear();
            if (folders != null) { favorites.getFolders().addAll(folders); }
            if (channels != null) { favorites.getChannels().addAll(channels); }
        }
        favoriteEventPublisher.onNext(new FavoriteEvent(-1, -1));
    }

    public Single<List<FavoriteFolder>> getFavoriteFolderList() {
        // The snapshot is built on subscription, not when this method is called, so it reflects
        // the state at the time of subscribing.
        return Single.create(
                emitter -> {
                    final List<FavoriteFolder> tempFolders = new ArrayList<>();
                    synchronized (favorites) {
                        for (FavoriteFolder folder : favorites.getFolders()) {
                            // Null folders and folders without an id are skipped. Each kept folder
                            // is copied along with its channel list, so callers cannot change the
                            // stored lists.
                            if (folder != null && StringUtils.isNotEmpty(folder.getId())) {
                                tempFolders.add(new FavoriteFolder(folder.getId(), folder.getTitle(),
                                        folder.getChannels() == null ? null : new ArrayList<>(folder.getChannels())));
                            }
                        }
                        if (favorites.getChannels() != null && !favorites.getChannels().isEmpty()) {
                            // Folderless channels are added last as a pseudo-folder with an empty
                            // id and title. For example, 2 valid folders and 3 folderless channels
                            // give 3 entries, the last with id "".
                            tempFolders.add(new FavoriteFolder("", "", new ArrayList<>(favorites.getChannels())));
                        }
                    }
                    emitter.onSuccess(tempFolders);
                }
        );
    }

    /**
     * Returns the id of the first favorite entry whose channel id matches, searching folders
     * before the folderless list, and returns null if there is no match.
     */
    public String getFavoriteFolderId(final String channelId) {
        synchronized (favorites) {
            for (FavoriteFolder folder : favorites.getFolders()) {
                if (folder.getChannels() == null) {
                    continue;
                }
                for (FavoriteChannel channel : folder.getChannels()) {
                    if (StringUtils.isNotEmpty(channel.getChannelId())
                            && channel.getChannelId().equals(channelId)) {
                        return channel.getId();
                    }
                }
            }

            for (FavoriteChannel channel : favorites.getChannels()) {
                if (StringUtils.isNotEmpty(channel.getChannelId())
                        && channel.getChannelId().equals(channelId)) {
                    return channel.getId();
                }
            }
        }

        return null;
    }

    public void notifyChangeFavoriteChannel(final String channelId) {
        int groupPosition;
        int childPosition;

        synchronized (favorites) {
            // A channel that is not a favorite returns early, and no event is sent.
            FavoriteChannel channel = favorites.getChannel(channelId);
            if (channel == null) {
                return;
            }

            // The folder is looked up with the favorite entry's own id, and a null result sends
            // the position to the folderless group.
            FavoriteFolder noFolderChannel = favorites.getFolder(channel.getId());
            if (noFolderChannel != null) {
                groupPosition = favorites.getFolders().indexOf(noFolderChannel);
                childPosition = noFolderChannel.getChannels().indexOf(channel);
                favoriteEventPublisher.onNext(new FavoriteEvent(groupPosition, childPosition));
            } else {
                // The folderless group comes after all folders. With 3 folders and the channel at
                // index 1 of the folderless list, the event is (3, 1).
                groupPosition = favorites.getFolders().size();
                childPosition = favorites.getChannels().indexOf(channel);
                favoriteEventPublisher.onNext(new FavoriteEvent(groupPosition, childPosition));
            }
        }
    }

    public void updateFolderTitle(final String id, final String title) {
        final int groupPosition;
        synchronized (favorites) {
            FavoriteFolder folder = favorites.getFolder(id);
            // An unknown folder id changes nothing and sends no event. A known one sends its index
            // with -1, meaning the whole group.
            if (folder != null) {
                folder.setTitle(title);
                groupPosition = favorites.getFolders().indexOf(folder);
                favoriteEventPublisher.onNext(new FavoriteEvent(groupPosition, -1));
            }
        }
    }

    public void addFavoriteFolder(final String id, final String title, final List<FavoriteChannel> channels) {
        synchronized (favorites) {
            final FavoriteFolder favoriteFolders = new FavoriteFolder(id, title, channels);
            // The new folder goes at the end, and the given channel list is stored as it is,
            // without copying.
            favorites.getFolders().add(favoriteFolders);
        }
        favoriteEventPublisher.onNext(new FavoriteEvent(-1, -1));
    }

    public void addFavoriteChannel(final String folderId, final String channelId, final String id) {
        final FavoriteChannel newFavor = new FavoriteChannel(folderId, channelId, id);
        synchronized (favorites) {
            final FavoriteFolder favoriteFolder = favorites.getFolder(folderId);
            if (favoriteFolder != null) {
                // A folder with no channel list gets an empty one first, so the add cannot fail on
                // null.
                if (favoriteFolder.getChannels() == null) {
                    favoriteFolder.setChannels(new ArrayList<>());
                }
                favoriteFolder.getChannels().add(newFavor);
                int groupPosition = favorites.getFolders().indexOf(favoriteFolder);
                favoriteEventPublisher.onNext(new FavoriteEvent(groupPosition, -1));
            } else {
                // An unknown folderId files the channel as folderless. For example, with 2 folders
                // the event is (2, -1).
                favorites.getChannels().add(newFavor);
                int groupPosition = favorites.getFolders().size();
                favoriteEventPublisher.onNext(new FavoriteEvent(groupPosition, -1));
            }
        }
    }

    /**
     * The folderless list is checked first, then each folder, and null folders are skipped.
     */
    public boolean isStarred(String channelId) {
        synchronized (favorites) {
            if (hasChannel(favorites.getChannels(), channelId)) {
                return true;
            }
            final List<FavoriteFolder> folders = favorites.getFolders();
            if (folders != null) {
                for (FavoriteFolder folder : folders) {
                    if (folder == null) {
                        continue;
                    }
                    if (hasChannel(folder.getChannels(), channelId)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private boolean hasChannel(List<FavoriteChannel> channels, String channelId) {
        // A null list or null channel id gives false, and entries with a null channel id never
        // match.
        if (channels == null || channelId == null) {
            return false;
        }
        for (final FavoriteChannel channel : channels) {
            if (channel == null || channel.getChannelId() == null) {
                continue;
            }
            if (channel.getChannelId().equals(channelId)) {
                return true;
            }
        }
        return false;
    }
}
