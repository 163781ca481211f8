package com.dorvitro.messenger.data.channel;

import android.os.Handler;
import android.os.HandlerThread;

import com.dorvitro.messenger.data.Favorites;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.FavoriteChannel;
import com.dorvitro.messenger.entity.FavoriteFolder;
import com.dorvitro.messenger.entity.NotificationType;
import com.google.gson.Gson;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ChannelLocalDataSourceImpl implements ChannelLocalDataSource {

    private final RealmConfiguration realmConfig;
    private final Gson gson = new Gson();
    private final Handler handler;
    private final ConcurrentHashMap<String, Channel> memCache;
    private final AtomicInteger dbChannelCount;

    /**
     * The HandlerThread started here lasts as long as this instance and runs all database work.
     * memCache and dbChannelCount are shared between that thread and the callers' threads.
     */
    public ChannelLocalDataSourceImpl(RealmConfiguration realmConfig) {
        this.realmConfig = realmConfig;
        HandlerThread handlerThread = new HandlerThread(ChannelLocalDataSourceImpl.class.getSimpleName());
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        this.handler = handler;
        memCache = new ConcurrentHashMap<>();
        this.dbChannelCount = new AtomicInteger(0);
    }

    @Override
    public Single<List<Channel>> getChannelList() {
        // A non-empty cache is returned as is. Its order follows the map, not updatedAt, and it
        // may hold only channels cached one by one by getChannel or getDirectChannel.
        if (!memCache.isEmpty()) {
            BaseLog.d("[UNREAD_COUNT]","ElapsedTime ChannelDB getChannelList cache hit");
            return Single.just(new ArrayList<>(memCache.values()));
        }

        long startTime = System.currentTimeMillis();

        return Single.create(emitter -> executeTransaction(realm -> {
            RealmResults<RChannel> realmChannels = realm.where(RChannel.class)
                    .sort("updatedAt", Sort.DESCENDING)
                    .findAll();
            List<Channel> channels = new ArrayList<>();
            for(RChannel rChannel : realmChannels) {
                Channel channel = convert(rChannel);
                channels.add(channel);
                memCache.put(channel.getChannelId(), channel);
            }
            // Recording the row count marks the cache as complete for the count checks in
            // getTotalUnreadCount and hasMention.
            dbChannelCount.set(channels.size());
            emitter.onSuccess(channels);
            long endTime = System.currentTimeMillis();
            BaseLog.d("[UNREAD_COUNT]","ElapsedTime ChannelDB getChannelList : " + (endTime - startTime) + ", result size : " + realmChannels.size());
        }));
    }

    @Override
    public Maybe<Channel> getChannel(String id) {
        // A null id never reaches the cache or the database.
        if (id == null) {
            return Maybe.empty();
        }

        Channel cacheHit = memCache.get(id);
        if (cacheHit != null) {
            BaseLog.d("[UNREAD_COUNT]","ElapsedTime ChannelDB getChannel cache hit");
            return Maybe.just(Channel.from(cacheHit));
        }

        long startTime = System.currentTimeMillis();
        // The lookup is queued only on subscription, and each subscription queues its own lookup.
        return Maybe.defer(() -> Maybe.create(emitter -> executeTransaction(realm -> {
            RChannel realmChannel = realm.where( RChannel.class )
                    .equalTo("channelId", id )
                    .findFirst();
            if (realmChannel == null) {
                emitter.onComplete();
            } else {
                Channel channel = convert(realmChannel);
                memCache.put(channel.getChannelId(), channel);
                emitter.onSuccess(channel);
            }
            long endTime = System.currentTimeMillis();
            BaseLog.d("[UNREAD_COUNT]","ElapsedTime ChannelDB getChannel : " + (endTime - startTime));
        })));
    }

    @Override
    public Maybe<Channel> getDirectChannel(String opponentMemberId) {
        if (opponentMemberId == null) {
            return Maybe.empty();
        }

        // Scans a snapshot of cached values for the first direct channel with this opponent. A
        // miss falls through to the database.
        Channel cacheHit = Observable.fromIterable(new ArrayList<>(memCache.values()))
                .filter(channel -> ChannelType.DIRECT.equals(channel.getType()))
                .filter(channel -> opponentMemberId.equals(channel.getOpponentMemberId()))
                .blockingFirst(null);
        if (cacheHit != null) {
            BaseLog.d("ElapsedTime ChannelDB getDirectChannel cache hit");
            return Maybe.just(cacheHit);
        }

        long startTime = System.currentTimeMillis();
        return Maybe.defer(() -> Maybe.create(emitter -> executeTransaction(realm -> {
            // Type is stored as its Gson JSON string (see convert), so the query must compare
            // against the same encoding.
            String type = gson.toJson(ChannelType.DIRECT);
            RChannel realmChannel = realm.where(RChannel.class)
                    .equalTo("type", type)
                    .equalTo("opponentMemberId", opponentMemberId)
                    .findFirst();
            if (realmChannel == null) {
                emitter.onComplete();
            } else {
                Channel channel = convert(realmChannel);
                memCache.put(channel.getChannelId(), channel);
                emitter.onSuccess(channel);
            }
            long endTime = System.currentTimeMillis();
            BaseLog.d("Elapsed Time ChannelDB getDirectChannel : " + (endTime - startTime));
        })));
    }

    @Override
    public Single<Integer> getTotalUnreadCount(Set<String> archivedChannelIds) {
        // The cache counts as complete only when its size equals the row count from the last full
        // load or replace. Example: 120 rows loaded and 120 cached means the sum comes from
        // memory. One channel cached by getChannel before any full load gives count 0 against size
        // 1, so the database is queried.
        if (dbChannelCount.get() == memCache.size()) {
            BaseLog.d("ElapsedTime ChannelDB getTotalUnreadCount cache hit");
            // Archived ids are skipped. The values are copied to a list first, so the sum runs
            // over a snapshot while other threads may still write the map.
            return Observable.fromIterable(new ArrayList<>(memCache.values()))
                    .filter(channel -> !archivedChannelIds.contains(channel.getChannelId()))
                    .reduce(0, (sum, channel) -> sum + channel.getUnreadCount())
                    .doOnSuccess(count -> BaseLog.d("cache hit count : " + String.valueOf(count)));
        }

        long startTime = System.currentTimeMillis();
        return Single.create(emitter -> executeTransaction(realm -> {
            String[] ids = new String[archivedChannelIds.size()];
            ids = archivedChannelIds.toArray(ids);
            Number aggregate = realm.where(RChannel.class).not()
                    .in("channelId", ids, Case.SENSITIVE)
                    .sum("unreadCount");
            emitter.onSuccess(aggregate.intValue());
            long endTime = System.currentTimeMillis();
            BaseLog.d("ElapsedTime ChannelDB getTotalUnreadCount : " + (endTime-startTime) + ", result : " + aggregate.intValue());
        }));
    }

    @Override
    public void addOrUpdate(Channel channel) {
        // The cache is written at once, before the queued database write, so later reads on any
        // thread see the new value.
        memCache.put(channel.getChannelId(), channel);
        executeTransaction(realm -> {
            realm.copyToRealmOrUpdate(convert(channel));
            BaseLog.d("[UNREAD_COUNT]","ElapsedTime ChannelDB addOrUpdate : " + channel);
        });
    }

    @Override
    public void updateOnly(Channel channel) {
        // Channels not already cached are ignored, so this call writes nothing before the channel
        // has been loaded.
        if (!memCache.containsKey(channel.getChannelId())) {
            return;
        }

        memCache.put(channel.getChannelId(), channel);
        executeTransaction(realm -> {
            realm.copyToRealmOrUpdate(convert(channel));
            BaseLog.d("[UNREAD_COUNT]","ElapsedTime ChannelDB addOrUpdate : " + channel);
        });
    }

    @Override
    public void updateCount(String channelId, long readSeq, int mentionCount, int unreadCount) {
        if (channelId == null) {
            return;
        }

        // fast-path
        Channel registeredChannel = memCache.get(channelId);
        // Counts apply only to a cached channel, and only when the incoming readSeq is not older.
        // Example: with cached readSeq 10, a call with 9 is ignored, and a call with 10 or 12
        // replaces readSeq, mentionCount and unreadCount. The cached object is changed in place.
        if (registeredChannel != null && registeredChannel.getReadSeq() <= readSeq) {
            // update newly
            registeredChannel.setReadSeq(readSeq);
            registeredChannel.setMentionCount(mentionCount);
            registeredChannel.setUnreadCount(unreadCount);

            // Converted here on the caller's thread, so the queued write stores the values set
            // just above even if the cached object changes before the task runs.
            RChannel rChannel = convert(registeredChannel);
            executeTransaction(realm -> {
                realm.copyToRealmOrUpdate(rChannel);
                BaseLog.d("[UNREAD_COUNT]", "ElapsedTime ChannelDB updateCount");
            });
        } else {
            BaseLog.i("[UNREAD_COUNT]","Need not to update readSeq : " + channelId + " / " + readSeq);
        }
    }

    @Override
    public void remove(String id) {
        if (id == null) {
            return;
        }

        executeTransaction(realm -> {
            // Cache removal runs inside the queued task, so until it executes getChannel can still
            // return this channel from memory.
            memCache.remove(id);
            realm.where(RChannel.class)
                    .equalTo("channelId", id)
                    .findAll()
                    .deleteAllFromRealm();
        });
    }

    @Override
    public Completable clearAndAddAll(List<Channel> newChannels) {
        long startTime = System.currentTimeMillis();
        return Completable.defer(() -> Completable.create(emitter -> executeTransaction(realm -> {
            // All channel rows are replaced. The memCache lookups below run on the database thread
            // when this task executes, so they see the cache as it is at that moment.
            realm.where( RChannel.class )
                    .findAll()
                    .deleteAllFromRealm();
            Map<String, Channel> newChannelHash = new HashMap<>();
            List<RChannel> rChannels = new ArrayList<>();
            for (Channel channel : newChannels) {
                Channel originChannel = memCache.get(channel.getChannelId());
                // A newer local read position wins over the incoming list. Example: cached readSeq
                // 50 and seq 48 against incoming readSeq 40 and seq 45 keeps readSeq 50, seq 48,
                // and the cached mention count, unread count and updatedAt. The incoming Channel
                // objects are modified.
                if (originChannel != null && originChannel.getReadSeq() > channel.getReadSeq()) {
                    channel.setSeq(Math.max(originChannel.getSeq(), channel.getSeq()));
                    channel.setReadSeq(Math.max(originChannel.getReadSeq(), channel.getReadSeq()));
                    channel.setMentionCount(originChannel.getMentionCount());
                    channel.setUnreadCount(originChannel.getUnreadCount());
                    channel.setUpdatedAt(originChannel.getUpdatedAt());
                }
                newChannelHash.put(channel.getChannelId(), channel);
                rChannels.add(convert(channel));
            }
            // The cache is rebuilt only after the merge has read it. Channels missing from
            // newChannels drop out of both the cache and the database.
            memCache.clear();
            memCache.putAll(newChannelHash);
            // Recording the full row count lets getTotalUnreadCount and hasMention answer from the
            // cache.
            dbChannelCount.set(rChannels.size());
            List<RChannel> unmanagedChannels = realm.copyToRealmOrUpdate(rChannels);
            emitter.onComplete();
            long endTime = System.currentTimeMillis();
            BaseLog.d("[UNREAD_COUNT]","ElapsedTime ChannelDB AddAll : " + (endTime-startTime) + ", result size : " + unmanagedChannels.size());
        })));
    }

    @Override
    public void addFavorite(Favorites favorites) {
        long startTime = System.currentTimeMillis();

        // Favourites are replaced as a whole: existing folders and favourite channels are deleted
        // first, and a null Favorites leaves both empty.
        executeTransaction(realm -> {
            realm.where(RFavoriteChannel.class)
                    .findAll()
                    .deleteAllFromRealm();
            realm.where(RFavoriteFolder.class)
                    .findAll()
                    .deleteAllFromRealm();
            if (favorites != null) {

                List<RFavoriteFolder> realmFolders = new ArrayList<>();
                List<RFavoriteChannel> realmFavoriteChannels = new ArrayList<>();

                if (favorites.getFolders() != null) {
                    for (FavoriteFolder folder : favorites.getFolders()) {
                        realmFolders.add(new RFavoriteFolder(
                                folder.getId(),
                                folder.getTitle(),
                                convertToRealmFavoriteChannel(folder.getChannels())
                        ));
                    }
                }

                if (favorites.getChannels() != null) {
                    for (FavoriteChannel favoriteChannel : favorites.getChannels()) {
                        // Top-level favourites get true as the fourth argument, while folder
                        // members use the three-argument constructor. removeFolderItems uses
                        // isNotInFolder to tell them apart.
                        realmFavoriteChannels.add(new RFavoriteChannel(
                                favoriteChannel.getId(),
                                favoriteChannel.getChannelId(),
                                favoriteChannel.getMemberId(),
                                true
                        ));
                    }
                }

                realm.copyToRealmOrUpdate(realmFolders);
                realm.copyToRealmOrUpdate(realmFavoriteChannels);
            }

            long endTime = System.currentTimeMillis();
            BaseLog.d("ElapsedTime ChannelDB addFavorite : " + (endTime-startTime));
        });
    }

    @Override
    public Single<Favorites> getFavorite() {
        long startTime = System.currentTimeMillis();
        return Single.create(emitter -> executeTransaction(realm -> {
            RealmResults<RFavoriteFolder> realmFolders = realm.where(RFavoriteFolder.class)
                    .findAll();
            RealmResults<RFavoriteChannel> realmFavoriteChannels = realm.where(RFavoriteChannel.class)
                    .findAll();

            // Folder members come from each folder's own list. The filtered results supply only
            // the top-level favourites.
            emitter.onSuccess(convertToFavorites(realmFolders, removeFolderItems(realmFavoriteChannels)));

            long endTime = System.currentTimeMillis();
            BaseLog.d("ElapsedTime ChannelDB getFavorite : " + (endTime-startTime));
        }));
    }

    /**
     * Drops favourite channels held in a folder, so they appear only under their folder and not
     * also at the top level. Null entries are kept.
     */
    private List<RFavoriteChannel> removeFolderItems(RealmResults<RFavoriteChannel> realmFavoriteChannels) {
        // RealmResults can't remove through its iterator, so the filtering runs on a copy.
        List<RFavoriteChannel> favoriteChannels = new ArrayList<>(realmFavoriteChannels);
        Iterator<RFavoriteChannel> iterator = favoriteChannels.iterator();

        while (iterator.hasNext()) {
            RFavoriteChannel favoriteChannel = iterator.next();
            if (!(null == favoriteChannel || favoriteChannel.isNotInFolder())) { // 폴더에 포함된거
                iterator.remove();
            }
        }

        return favoriteChannels;
    }

    @Override
    public Single<Boolean> hasMention() {
        // Same completeness check as getTotalUnreadCount. An empty cache with a zero count answers
        // false without a query.
        if (dbChannelCount.get() == memCache.size()) {
            BaseLog.d("ElapsedTime ChannelDB hasMention cache hit");
            return Observable.fromIterable(new ArrayList<>(memCache.values()))
                    .map(Channel::getMentionCount)
                    .any(count -> count > 0);
        }

        long startTime = System.currentTimeMillis();
        return Single.defer(() -> Single.create(emitter -> executeTransaction(realm -> {
            Number aggregate = realm.where(RChannel.class)
                    .greaterThan("mentionCount", 0)
                    .findAll()
                    .size();
            emitter.onSuccess(aggregate.intValue() > 0);
            long endTime = System.currentTimeMillis();
            BaseLog.d("ElapsedTime ChannelDB hasMention : " + (endTime-startTime));
        })));
    }

    private RealmList<RFavoriteChannel> convertToRealmFavoriteChannel(List<FavoriteChannel> folderChannels) {
        RealmList<RFavoriteChannel> realmFolderChannels = new RealmList<>();
        if (null != folderChannels) {
            for (FavoriteChannel channel : folderChannels) {
                realmFolderChannels.add(
                        new RFavoriteChannel(
                                channel.getId(),
                                channel.getChannelId(),
                                channel.getMemberId()
                        )
                );
            }
        }
        return realmFolderChannels;
    }

    private Favorites convertToFavorites(List<RFavoriteFolder> realmFolders, List<RFavoriteChannel> realmFavoriteChannels) {

        Favorites favorites = new Favorites();

        if (null != realmFavoriteChannels) {
            favorites.getChannels().addAll(convertToFavoriteChannel(realmFavoriteChannels));
        }

        if (null != realmFolders) {
            for (RFavoriteFolder realmFolder : realmFolders) {
                FavoriteFolder folder =
                        new FavoriteFolder(
                                realmFolder.getId(),
                                realmFolder.getTitle(),
                                convertToFavoriteChannel(realmFolder.getChannels())
                        );

                favorites.getFolders().add(folder);
            }
        }

        return favorites;
    }

    private List<FavoriteChannel> convertToFavoriteChannel(List<RFavoriteChannel> realmFavoriteChannels) {
        List<FavoriteChannel> favoriteChannels = new ArrayList<>();
        if (null != realmFavoriteChannels) {

            for (RFavoriteChannel realmFolderChannel : realmFavoriteChannels) {
                favoriteChannels.add(
                        new FavoriteChannel(
                                realmFolderChannel.getId(),
                                realmFolderChannel.getChannelId(),
                                realmFolderChannel.getMemberId()
                        )
                );
            }
        }
        return favoriteChannels;
    }

    /**
     * Type and notification type are stored as JSON strings, and a null column leaves the
     * builder's default in place. Members are copied into a new ArrayList.
     */
    private Channel convert(RChannel original) {
        Channel.ChannelBuilder channelbuilder = Channel.builder()
                .channelId( original.getChannelId() )
                .updatedAt( original.getUpdatedAt() )
                .title( original.getTitle() )
                .subject( original.getSubject() )
                .description( original.getDescription() )
                .opponentMemberId( original.getOpponentMemberId() )
                .members( new ArrayList<>( original.getMembers() ) )
                .language( original.getLanguage() )
                .startSeq( original.getStartSeq() )
                .seq( original.getSeq() )
                .readSeq( original.getReadSeq() )
                .unreadCount( original.getUnreadCount() )
                .mentionCount( original.getMentionCount() )
                .displayed( original.isDisplayed() )
                .translationEnabled( original.isTranslationEnabled() )
                .color( original.getColor() )
                .originImageId( original.getOriginImageId() )
                .thumbnailImageId( original.getThumbnailImageId() );
        if (original.getNotificationType() != null) {
            channelbuilder.notificationType(gson.fromJson(original.getNotificationType(), NotificationType.class));
        }
        if (original.getType() != null) {
            channelbuilder.type(gson.fromJson(original.getType(), ChannelType.class));
        }
        return  channelbuilder.build();
    }

    /**
     * Reverse of convert(RChannel). A null type or notification type leaves the column unset. The
     * result is a new unmanaged object, ready for a Realm write.
     */
    private RChannel convert(Channel category) {
        RChannel rChannel = new RChannel();
        rChannel.setChannelId(category.getChannelId());
        rChannel.setUpdatedAt(category.getUpdatedAt());
        rChannel.setTitle(category.getTitle());
        rChannel.setSubject(category.getSubject());
        rChannel.setDescription(category.getDescription());
        rChannel.setOpponentMemberId(category.getOpponentMemberId());
        rChannel.setLanguage(category.getLanguage());
        rChannel.setStartSeq(category.getStartSeq());
        rChannel.setSeq(category.getSeq());
        rChannel.setReadSeq(category.getReadSeq());
        rChannel.setUnreadCount(category.getUnreadCount());
        rChannel.setMentionCount(category.getMentionCount());
        rChannel.setDisplayed(category.isDisplayed());
        rChannel.setTranslationEnabled(category.isTranslationEnabled());
        rChannel.setColor(category.getColor());
        rChannel.setOriginImageId(category.getOriginImageId());
        rChannel.setThumbnailImageId(category.getThumbnailImageId());
        RealmList<String> realmMembers = new RealmList<>();
        realmMembers.addAll(category.getMembers());
        rChannel.setMembers(realmMembers);
        if (category.getType() != null) {
            rChannel.setType(gson.toJson(category.getType()));
        }
        if (category.getNotificationType() != null) {
            rChannel.setNotificationType(gson.toJson(category.getNotificationType()));
        }
        return rChannel;
    }

    /**
     * Every Realm task is posted to the single HandlerThread, so tasks run one at a time in
     * posting order, and callers return before their task has run. Exceptions and errors are
     * logged and not rethrown.
     */
    private void executeTransaction(Realm.Transaction transaction){
        handler.post(() -> {
            try (Realm realm = Realm.getInstance(realmConfig)) {
                realm.executeTransaction(transaction);
            } catch(Exception e) {
                BaseLog.w("RealmException in ChannelDatabaseImpl.executeTransaction(). - " + e);
            } catch(Throwable e) {
                BaseLog.w("RealmThrowable in ChannelDatabaseImpl.executeTransaction(). - " + e);
            }
        });
    }
}
