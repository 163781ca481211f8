/*
 * Supplies data for the search screens: keyword message search, a combined member-and-channel
 * search, and per-channel message gathering. Before results reach the UI, they are filled in with
 * locally known channel titles, member profiles or integration app details. Gathered pages are
 * also appended to a static cache shared by the whole process and keyed by channel and gathering
 * type. getCachedFiles reads that cache back as message-id and file pairs until clearCache empties
 * it. Several steps call blockingGet inside the reactive chains, so the thread running a chain
 * waits for those nested lookups.
 */
package com.dorvitro.messenger.ui.search.viewmodel;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.ServiceRepository;
import com.dorvitro.entity.MessengerSetting;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.GatheredMessage;
import com.dorvitro.messenger.data.IntegrationApp;
import com.dorvitro.messenger.data.SearchedMessage;
import com.dorvitro.messenger.data.api.response.ResponseSearchedMessage;
import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.data.message.MessageRemoteDataSource;
import com.dorvitro.messenger.data.view.ViewSearchPrivateChannel;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.GatheringType;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.ui.search.core.item.SearchItem;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.google.android.gms.common.util.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRepository {

    /**
     * Shared by all instances and trimmed only by clearCache; each entry collects every page
     * gathered for one key.
     */
    private static final Map<String, List<GatheredMessage>> gatheredCache = new HashMap<>();

    private final LoginRepository accountManager;
    private final MessageRemoteDataSource messageDataSource;
    private final ChannelRepository channelRepository;
    private final MemberRepository memberRepository;
    private final CommandDataSource commandDataSource;
    private final ServiceRepository messengerSettingRepository;

    public SearchRepository(LoginRepository accountManager, ChannelRepository channelRepository, MemberRepository memberRepository, CommandDataSource commandDataSource, ServiceRepository messengerSettingRepository) {
        this.accountManager = accountManager;
        this.messageDataSource = DataComponent.getMessageApi();
        this.channelRepository = channelRepository;
        this.memberRepository = memberRepository;
        this.commandDataSource = commandDataSource;
        this.messengerSettingRepository = messengerSettingRepository;
    }

    /**
     * Any failure of the remote search becomes an empty list, so callers get no results instead of
     * an error. The request runs on the io scheduler, and then each hit is filled in, in order.
     */
    public Single<List<SearchedMessage>> searchMessages(String keyword, long timeStamp, String lastTextId, String channelId, int displaySize, String sort) {
        return messageDataSource.searchMessages(keyword, timeStamp, lastTextId, channelId, displaySize, sort)
                .onErrorReturnItem(new ArrayList<>())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(this::toSearchedMessages);
    }

    private Single<List<SearchedMessage>> toSearchedMessages(List<ResponseSearchedMessage> messages) {
        // concatMap keeps the filled-in messages in the server's order, with each lookup finishing
        // before the next one starts.
        return Observable.fromIterable(messages).concatMap(this::loadSearchedMessage).toList();
    }

    private Observable<SearchedMessage> loadSearchedMessage(ResponseSearchedMessage message) {
        // If the channel is missing, the message gets an empty channel name instead of being
        // dropped.
        return channelRepository.getChannel(message.getChannelId()).map(Channel::getTitle).toSingle("")
                .flatMapObservable(channelName -> buildWithChannelName(message, channelName));
    }

    private ObservableSource buildWithChannelName(ResponseSearchedMessage message, String channelName) {
        // Message type 6 is sent by an integration app
        if (message.getMessageType() == 6) {
            // A failed app lookup falls back to an empty IntegrationApp, which buildAppMessage
            // then labels Command.
            return commandDataSource.getIntegrationApp(message.getMemberId())
                    .onErrorReturnItem(new IntegrationApp())
                    .map(app -> buildIntegrationMessage(message, channelName, app))
                    .toObservable();
        }

        // Other messages take sender details from the local member store, and an unknown member
        // leaves the name, email, image and nickname unset.
        SearchedMessage.SearchedMessageBuilder messageBuilder = toMessageBuilder(message).channelName(channelName);
        Member member = memberRepository.getMember(message.getMemberId());
        if (member != null) {
            messageBuilder.name(member.getName()).memberEmail(member.getEmailAddress())
                    .memberProfileImageUrl(member.getProfileImage()).nickname(member.getNickname());
        }

        return Observable.just(messageBuilder.build());
    }

    private SearchedMessage buildIntegrationMessage(ResponseSearchedMessage message, String channelName, IntegrationApp app) {
        return buildAppMessage(message, channelName, app);
    }

    private SearchedMessage buildAppMessage(ResponseSearchedMessage message, String channelName, IntegrationApp app) {
        SearchedMessage.SearchedMessageBuilder messageBuilder = toMessageBuilder(message).channelName(channelName);
        // A custom icon sent with the message takes priority, and the name and icon stay as
        // received. Otherwise the app's name and icon are used only when its id, name and icon
        // attachment id are all present. For example, an app missing its icon id is shown as
        // Command with no icon.
        if (TextUtils.isEmpty(message.getCustomIconUrl())) {
            if (StringUtils.isNotEmpty(app.getId()) && StringUtils.isNotEmpty(app.getName()) && StringUtils.isNotEmpty(app.getIconAttachId())) {
                messageBuilder.name(app.getName()).customIconUrl(buildAppIconUrl(app.getId(), app.getIconAttachId()));
            } else {
                messageBuilder.name("Command");
            }
        }
        return messageBuilder.build();
    }

    private SearchedMessage.SearchedMessageBuilder toMessageBuilder(ResponseSearchedMessage message) {
        return SearchedMessage.builder()
                .id(message.getId())
                .messageType(Mapper.convertMessageType(message.getMessageType()))
                .memberId(message.getMemberId())
                .channelId(message.getChannelId())
                .highlights(message.getHighlights())
                .message(message.getMessage())
                .timestamp(message.getTimestamp())
                .customIconUrl(message.getCustomIconUrl());
    }

    private String buildAppIconUrl(String appId, String iconAttachId) {
        // Produces the base URL followed by /messenger/v1/api/apps/, the app id, /icon/ and the
        // icon attachment id.
        return new StringBuilder()
                .append(HttpClientFactory.getBaseUrl())
                .append("/messenger/v1/api/apps/")
                .append(appId)
                .append("/icon/")
                .append(iconAttachId)
                .toString();
    }

    public Single<List<SearchItem>> searchAll(String query) {
        // Runs the channel search and the member search and waits for both; if either one fails,
        // the combined Single fails.
        return Single.zip(
                searchChannels(query),
                memberRepository.searchMember(query)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .map(this::toMemberItems),
                this::combineResults
        );
    }

    private List combineResults(List channels, List members) {
        return mergeResults(channels, members);
    }

    public Single<List<SearchItem>> searchChannels(String query) {
        return channelRepository.getChannelList("", true, true, true)
                .flatMapObservable(Observable::fromIterable)
                .filter(channel -> matchesChannel(query, channel))
                .map(this::toSearchItem)
                .toList();
    }

    /**
     * Only group, subject, ME and bot channels with a non-empty title qualify. The match is a
     * case-insensitive substring test, so the query "Dev" matches the title "mobile dev team".
     */
    private boolean matchesChannel(String query, Channel channel) {
        return isChatChannelType(channel.getType()) && StringUtils.isNotEmpty(channel.getTitle())
                && channel.getTitle().toLowerCase().contains(query.toLowerCase());
    }

    private SearchItem toSearchItem(Channel channel) {
        // A ME channel is shown as its first listed member together with the channel id. If the
        // channel has no members, the lookup uses an empty id.
        if (ChannelType.ME.equals(channel.getType())) {
            String ownerId = CollectionUtils.isEmpty(channel.getMembers()) ? "" : channel.getMembers().get(0);
            Member owner = memberRepository.getMember(ownerId);
            return new SearchItem(owner, channel.getChannelId());

        }
        return new SearchItem(ViewSearchPrivateChannel.newInstance(channel));
    }

    private boolean isChatChannelType(ChannelType type) {
        return ChannelType.GROUP.equals(type) || ChannelType.SUBJECT.equals(type) || ChannelType.ME.equals(type) || ChannelType.BOT.equals(type);
    }

    private List<SearchItem> toMemberItems(List<Member> members) {
        List<SearchItem> items = new ArrayList<>();

        // Null members and members without an id are skipped.
        for (Member member : members) {
            if (member != null) {
                if (member.getId() != null) {
                    items.add(new SearchItem(member));
                }
            }
        }

        return items;
    }

    private List<SearchItem> mergeResults(List<SearchItem> channels, List<SearchItem> members) {
        // Builds a sectioned list: a member header carrying the member count, then the members,
        // then a channel header and the channels. An empty section gets no header, so 2 other
        // members and no channels give 3 items.
        List<SearchItem> favorites = new ArrayList<>();
        // The signed-in user is removed before counting, so the header count matches the member
        // rows shown.
        List<SearchItem> otherMembers = filterOtherMembers(members);
        if (! CollectionUtils.isEmpty(otherMembers)) {
            favorites.add(new SearchItem(R.string.title_search_group_member, otherMembers.size()));
            favorites.addAll(otherMembers);
        }

        if (! CollectionUtils.isEmpty(channels)) {
            favorites.add(new SearchItem(R.string.title_search_group_channel, channels.size()));
            favorites.addAll(channels);
        }
        return favorites;
    }

    private List<SearchItem> filterOtherMembers(List<SearchItem> members) {
        return Observable.fromIterable(members).filter(this::isOtherMember).toList().blockingGet();
    }

    private boolean isOtherMember(SearchItem item) {
        Member member = item.getMember();
        // Items without a member pass through. A member item is dropped only when its id equals
        // the current account's member id.
        return member == null || ! member.getId().equals(accountManager.getMemberId());
    }

    public Single<List<GatheredMessage>> gatherMessages(String channelId, GatheringType gatheringType, int page, int size) {
        // Each converted page is filled in message by message and, on success, appended to the
        // cache for this channel and type. flatMapSingle may finish these per-message lookups out
        // of order.
        return messageDataSource.gather(channelId, gatheringType, page, size)
                .map(Mapper::convert)
                .flatMap(this::toGatheredMessages)
                .doOnSuccess(gathered -> cacheGatheredMessages(channelId, gatheringType, gathered));
    }

    private static void cacheGatheredMessages(String channelId, GatheringType type, List<GatheredMessage> gathered) {
        putCache(cacheKey(channelId, type), gathered);
    }

    private Single<List<GatheredMessage>> toGatheredMessages(List<Message> messages) {
        return Observable.fromIterable(messages).flatMapSingle(this::toGatheredMessage).toList();
    }

    private SingleSource<GatheredMessage> toGatheredMessage(Message message) {
        // A message whose channel is not found still appears, with an empty title and deletion
        // turned off.
        return channelRepository.getChannel(message.getChannelId())
                .map(channel -> buildGatheredMessage(message, channel))
                .toSingle(GatheredMessage.from(message, "", false));
    }

    private GatheredMessage buildGatheredMessage(Message message, Channel channel) {
        return GatheredMessage.from(message, channel.getTitle(), canDeleteMessage(message.getChannelId(), message.getSenderId(), message.getSentAt().getTime()));
    }

    /**
     * The checks run in this order. A message in a ME channel is always deletable. Otherwise only
     * the signed-in sender may delete it, never in an archived channel, and only when the
     * messenger setting allows deletion and the message is still within its deletable period.
     */
    private boolean canDeleteMessage(String channelId, String senderId, long sentAt) {
        ChannelType channelType = channelRepository.getChannelType(channelId)
                .blockingGet();

        if (channelType.equals(ChannelType.ME)) {
            return true;
        }

        if (!accountManager.getMemberId().equals(senderId)) {
            return false;
        }

        // 채널이 아카이브 되어 있으면 삭제할수 없음.
        if (channelRepository.isArchived(channelId)) {
            return false;
        }

        // The settings are fetched synchronously for each message checked.
        MessengerSetting messengerSetting = messengerSettingRepository.getMessengerSetting().blockingGet();

        int messageDeletablePeriodMinutes = messengerSetting.getMessageDeletablePeriodMinutes();
        boolean isDeletable = messengerSetting.isCanDeleteMessage();

        return isDeletable && isWithinDeletablePeriod(messageDeletablePeriodMinutes, sentAt);
    }

    // A negative period means messages stay deletable without a time limit
    private boolean isWithinDeletablePeriod(int messageDeletablePeriodMinutes, long sentAt) {
        // With a 5-minute period the limit is 300000 ms, so a message sent 4 minutes ago is
        // deletable and one sent 6 minutes ago is not.
        long interval = System.currentTimeMillis() - sentAt;
        return (messageDeletablePeriodMinutes < 0) || interval < messageDeletablePeriodMinutes * 60L * 1000;
    }

    /**
     * The first page stores a copy of the list, and later pages for the same key are appended
     * without any duplicate check, so gathering the same page twice stores its messages twice.
     */
    private static void putCache(String key, List<GatheredMessage> gathered) {
        List<GatheredMessage> cache = gatheredCache.get(key);
        if (cache == null) {
            gatheredCache.put(key, new ArrayList<>(gathered));
        } else {
            cache.addAll(gathered);
        }
    }

    private static String cacheKey(String channelId, GatheringType type) {
        // The key is the channel id, an underscore and the type's toString. For example, channel
        // "c1" with a type that prints as IMAGE gives "c1_IMAGE".
        return channelId + "_" + type;
    }

    public static void clearCache() {
        gatheredCache.clear();
    }

    public static List<Pair<String, AttachFile>> getCachedFiles(String channelId, GatheringType type) {
        // Returns an empty list when nothing was gathered for the key. Otherwise null entries are
        // skipped, and each remaining message becomes a (message id, file) pair in which the file
        // may be null.
        List<GatheredMessage> cache = gatheredCache.get(cacheKey(channelId, type));

        if (cache == null) {
            return Collections.emptyList();
        }

        return Observable.fromIterable(nonNullMessages(cache))
                .map(message -> new Pair<>(message.getMessageId(), message.getFile())).toList()
                .blockingGet();
    }

    private static List<GatheredMessage> nonNullMessages(List<GatheredMessage> cache) {
        List<GatheredMessage> messages = new ArrayList<>();
        for (GatheredMessage m : cache) {
            if (m != null) {
                messages.add(m);
            }
        }
        return messages;
    }

}
