/*
 * Loads the candidates for a filter screen and publishes them through LiveData. Channels, members
 * and mention types each go to their own stream, while CHANNEL_MEMBER results go to a mixed list
 * of channels followed by members. load picks the path from the FilterType. Each path drops
 * entries whose id is in the caller's excluded set, and channel and member filters with an empty
 * query first prepend a row whose id is the type's fake id. Repository results are moved to the
 * main thread before setValue. A member-event subscription starts in the constructor and is
 * disposed in onCleared.
 */
package com.dorvitro.messenger.ui.filter;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.filter.mention.MentionFilter;
import com.dorvitro.messenger.util.common.StringUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FilterViewModel extends ViewModel {

  private final MutableLiveData<List<Channel>> channelsLiveData = new MutableLiveData<>();
  private final MutableLiveData<List<Member>> membersLiveData = new MutableLiveData<>();
  private final MutableLiveData<List<String>> mentionsLiveData = new MutableLiveData<>();
  /**
   * Holds Channel and Member objects in one list and is filled only by the CHANNEL_MEMBER path.
   */
  private final MutableLiveData<List<Object>> resultsLiveData = new MutableLiveData<>();
  private final MutableLiveData<MemberEvent> memberEventLiveData = new MutableLiveData<>();
  /**
   * Set in the constructor and released in onCleared.
   */
  private Disposable memberEventDisposable;
  private final String channelId;
  private final ChannelRepository channelRepository;
  private final MemberRepository memberRepository;

  public static class FilterViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final ChannelRepository channelRepository;
    private final MemberRepository memberRepository;
    private final String channelId;

    public FilterViewModelFactory(ChannelRepository channelRepository, MemberRepository memberRepository, String channelId) {
      this.channelRepository = channelRepository;
      this.memberRepository = memberRepository;
      this.channelId = channelId;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
      //noinspection unchecked
      return (T) new FilterViewModel(channelRepository, memberRepository, channelId);
    }
  }

  FilterViewModel(
      ChannelRepository channelRepository,
      MemberRepository memberRepository,
      String channelId) {
    this.channelId = channelId;
    this.channelRepository = channelRepository;
    this.memberRepository = memberRepository;
    // Starting here means events flow for the view model's whole life, independent of any load
    // call.
    observeMemberEvents();
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    if (memberEventDisposable != null && !memberEventDisposable.isDisposed()) {
      memberEventDisposable.dispose();
    }
    memberEventDisposable = null;
  }

  public LiveData<List<Channel>> getChannelsLiveData() {
    return channelsLiveData;
  }

  public LiveData<List<Member>> getMembersLiveData() {
    return membersLiveData;
  }

  public LiveData<List<String>> getMentionsLiveData() {
    return mentionsLiveData;
  }

  public LiveData<MemberEvent> getMemberEventLiveData() {
    return memberEventLiveData;
  }

  public LiveData<List<Object>> getResultsLiveData() {
    return resultsLiveData;
  }

  public void load(FilterType filterType, String query, Set<String> excludedIds) {
    switch (filterType) {
      case MEMBER:
        loadMembers(query, excludedIds);
        break;
      case CHANNEL:
        loadChannels(query, excludedIds);
        break;
      case MENTION:
        // MENTION ignores the query and the excluded ids; its list is fixed.
        loadMentionFilters();
        break;
      case CHANNEL_MEMBER:
        loadChannelMembers(query, excludedIds);
        break;
    }
  }

  private void loadChannelMembers(String query, Set<String> excludedIds) {
    // An empty query skips the member search and lists only channels. Otherwise, members matching
    // the query are fetched on the io scheduler first and then merged with the channel list.
    if (TextUtils.isEmpty(query)) {
      loadChannelMemberResults(Collections.emptyList(), excludedIds, query);
    } else {
      memberRepository.searchMember(query)
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(members -> onMembersSearched(excludedIds, query, members), BaseLog::w);
    }
  }

  private void onMembersSearched(Set excludedIds, String query, List members) {
    loadChannelMemberResults(members, excludedIds, query);
  }

  private void loadChannelMemberResults(List<Member> searchMembers, Set<String> excludedIds, String query) {
    // The same query goes to the channel lookup, so both halves of the merged list follow it.
    channelRepository.getChannelList(query, true, true, false)
        .map(channels -> mergeChannelsAndMembers(excludedIds, searchMembers, channels))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(resultsLiveData::setValue, BaseLog::w);
  }

  /**
   * Channels come first, then members. Members who are the opponent of a direct channel left in
   * the list are dropped too, so a person already shown through that channel is not listed twice.
   * Those ids are added to the caller's excludedIds set itself and stay there afterwards. Direct
   * channels removed by the exclusions no longer count, since excludeChannels filters the list in
   * place first. Example: channels [A group, B direct with m2], members [m1, m2] and no exclusions
   * give [A, B, m1].
   */
  private List mergeChannelsAndMembers(Set excludedIds, List searchMembers, List channels) {
    //noinspection unchecked
    List totalList = new ArrayList(excludeChannels(channels, excludedIds));
    Set<String> memberIdsInDirectChannel = collectDirectMemberIds(channels);
    excludedIds.addAll(memberIdsInDirectChannel);
    totalList.addAll(excludeMembers(searchMembers, excludedIds));
    return totalList;
  }

  private Set<String> collectDirectMemberIds(List<Channel> channels) {
    Set<String> memberIdsInDirectChannel = new HashSet<>();
    for (Channel channelItem : channels) {
      if (ChannelType.DIRECT.equals(channelItem.getType())) {
        memberIdsInDirectChannel.add(channelItem.getOpponentMemberId());
      }
    }
    return memberIdsInDirectChannel;
  }

  private void loadMembers(String query, Set<String> excludedIds) {
    // Three cases. Inside a channel with a query, channel members are matched locally. Inside a
    // channel without a query, all its members are listed plus the 'all' row. With no channel, a
    // global member search runs on the io scheduler.
    if (StringUtils.isNotEmpty(channelId)) {
      if (StringUtils.isNotEmpty(query)) {
        searchChannelMembers(query, excludedIds)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(membersLiveData::setValue, BaseLog::w);
      } else {
        channelRepository.getChannelMembers(channelId)
            .map(members -> prepareChannelMembers(excludedIds, members))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(membersLiveData::setValue, BaseLog::w);
      }
    } else {
      memberRepository.searchMember(query)
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(members -> filterMembersBySearch(query, excludedIds, members), BaseLog::w);
    }
  }

  private List prepareChannelMembers(Set excludedIds, List members) {
    return prependFakeMember(members, excludedIds);
  }

  /**
   * A non-empty query only applies the exclusions. Only an empty query adds the "all" row, and it
   * also applies the exclusions.
   */
  private void filterMembersBySearch(String query, Set excludedIds, List members) {
    membersLiveData.setValue(StringUtils.isNotEmpty(query)
        ? excludeMembers(members, excludedIds)
        : prependFakeMember(members, excludedIds));
  }

  /**
   * Loads every member of the channel, keeps those for which isMatchedUpWith(query) holds, then
   * applies the exclusions; no 'all' row is added.
   */
  private Single<List<Member>> searchChannelMembers(String query, Set<String> excludedIds) {
    return channelRepository.getChannelMembers(channelId)
        .flatMapObservable(Observable::fromIterable)
        .filter(member -> isMemberMatching(query, member))
        .toList()
        .map(members -> getFilteredMembers(excludedIds, members));
  }

  private static boolean isMemberMatching(String query, Member member) {
    return member.isMatchedUpWith(query);
  }

  private List getFilteredMembers(Set excludedIds, List members) {
    return excludeMembers(members, excludedIds);
  }

  /**
   * Inserts into the given list, so that list must be mutable. Exclusions run afterwards, so
   * excluding the fake id removes the row again. Example: [m1, m2] with {m2} gives [fake, m1]. A
   * null list yields just the fake row, unless it is excluded.
   */
  private List<Member> prependFakeMember(List<Member> members, Set<String> excludedIds) {
    Member totalMember = new Member();
    totalMember.setId(FilterType.MEMBER.getFakeId());

    if (members != null) {
      members.add(0, totalMember);
      return excludeMembers(members, excludedIds);
    } else {
      members = new ArrayList<>(Arrays.asList(totalMember));
      return excludeMembers(members, excludedIds);
    }
  }

  private void loadChannels(String query, Set<String> excludedIds) {
    channelRepository.getChannelList(query, true, true, false)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            channels -> onChannelsLoaded(query, excludedIds, channels),
            BaseLog::w
        );
  }

  private void onChannelsLoaded(String query, Set excludedIds, List channels) {
    if (StringUtils.isNotEmpty(query)) {
      channelsLiveData.setValue(excludeChannels(channels, excludedIds));
    } else {
      // The row is inserted into the repository's list, which therefore must be mutable;
      // exclusions run afterwards and can remove it too.
      channels.add(0, Channel.builder().channelId(FilterType.CHANNEL.getFakeId()).build());
      channelsLiveData.setValue(excludeChannels(channels, excludedIds));
    }
  }

  /**
   * No channels returns a new immutable empty list, and no exclusions returns the input unchanged.
   * Otherwise matches are removed in place and the same list is returned, so callers see their own
   * list changed.
   */
  private List<Channel> excludeChannels(List<Channel> channels, Set<String> excludedIds) {
    if (CollectionUtils.isEmpty(channels)) {
      return Collections.emptyList();
    }
    if (CollectionUtils.isEmpty(excludedIds)) {
      return channels;
    }

    for (Iterator<Channel> iterator = channels.iterator(); iterator.hasNext(); ) {
      Channel channel = iterator.next();
      if (excludedIds.contains(channel.getChannelId())) {
        iterator.remove();
      }
    }
    return channels;
  }

  /**
   * Same contract as excludeChannels, matched on the member id.
   */
  private List<Member> excludeMembers(List<Member> members, Set<String> excludedIds) {
    if (CollectionUtils.isEmpty(members)) {
      return Collections.emptyList();
    }
    if (CollectionUtils.isEmpty(excludedIds)) {
      return members;
    }

    for (Iterator<Member> iterator = members.iterator(); iterator.hasNext(); ) {
      Member member = iterator.next();
      if (excludedIds.contains(member.getId())) {
        iterator.remove();
      }
    }
    return members;
  }

  private void loadMentionFilters() {
    // The order is fixed: the MENTION fake id for the 'all' row first, then the channel and me
    // mention types.
    List<String> mentions = new ArrayList<>();
    mentions.add(FilterType.MENTION.getFakeId());
    mentions.add(MentionFilter.CHANNEL.getMentionType());
    mentions.add(MentionFilter.ME.getMentionType());
    mentionsLiveData.setValue(mentions);
  }

  private void observeMemberEvents() {
    memberEventDisposable = memberRepository.getMemberEvent()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::handleMemberEvent, BaseLog::w);
  }

  private void handleMemberEvent(MemberEvent memberEvent) {
    // setValue is valid here only because the subscription observes on the main thread.
    memberEventLiveData.setValue(memberEvent);
    BaseLog.v("search / update Member : " + memberEvent);
  }
}
