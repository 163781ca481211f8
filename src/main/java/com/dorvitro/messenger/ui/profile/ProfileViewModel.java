/*
 * Adds live presence and direct-channel favorites to the shared profile view model for one target
 * member. Status reaches statusSubject in two ways: loadMember asks the active web socket
 * subscriber to follow the member and pushes the stored status, and member events filtered to that
 * member push later changes. onCleared stops following the member. A member counts as a favorite
 * when the direct channel with them has a non-empty favorite folder id. Toggling creates the
 * channel when none exists and reports the new state as a Boolean.
 */
package com.dorvitro.messenger.ui.profile;

import androidx.lifecycle.ViewModel;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.messenger.data.websocket.WebSocketComponent;
import com.dorvitro.messenger.data.websocket.interfaces.MemberSubscriberInterface;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.MemberStatus;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashSet;
import java.util.Set;

/**
 * ViewModel for the profile screen, adding member status and favorite handling.
 */

public class ProfileViewModel extends com.dorvitro.profile.ProfileViewModel {

  /**
   * Builds the view model for one member id. The messenger MemberRepository supplies the status,
   * and the account MemberRepository goes to the base class.
   */
  public static class ProfileViewModelFactory extends com.dorvitro.profile.ProfileViewModel.Factory {

    /**
     * The messenger repository, used for member status and member events. The account repository
     * is handed to the base factory.
     */
    private final MemberRepository memberRepository2;
    private final ChannelRepository channelRepository;
    private final String memberId;

    public ProfileViewModelFactory(MemberRepository memberRepository2, com.dorvitro.account.MemberRepository memberRepository, ChannelRepository channelRepository, LoginRepository loginRepository, String memberId) {
      super(memberRepository, loginRepository, memberId);
      this.memberRepository2 = memberRepository2;
      this.channelRepository = channelRepository;
      this.memberId = memberId;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
      // The cast is unchecked, so this always returns this ProfileViewModel whatever modelClass is
      // requested.
      return (T) new ProfileViewModel(
          memberRepository2,
          memberRepository,
          channelRepository,
          accountManager,
          memberId);
    }
  }

  private final ChannelRepository channelRepository;
  /**
   * A PublishSubject does not replay, so a subscriber receives only statuses emitted after it
   * subscribes.
   */
  private final PublishSubject<MemberStatus> statusSubject = PublishSubject.create();
  private final MemberRepository memberRepository2;

  ProfileViewModel(MemberRepository memberRepository2, com.dorvitro.account.MemberRepository memberRepository, ChannelRepository channelRepository, LoginRepository loginRepository, String memberId) {
    super(memberRepository, loginRepository, memberId);
    this.memberRepository2 = memberRepository2;
    this.channelRepository = channelRepository;
    // Member events are observed from construction on, so status changes are tracked for as long
    // as the view model lives.
    observeMemberEvents();
  }

  @Override
  public void loadMember() {
    super.loadMember();
    subscribeMember();
    // The stored status is pushed once here. Later changes arrive through the member-event stream.
    statusSubject.onNext(memberRepository2.getMemberStatus(targetMemberId));
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    unsubscribeMember();
  }

  private void observeMemberEvents() {
    // hasMember must run before isCurrentMember, because the second filter dereferences the
    // event's member.
    disposables.add(
        memberRepository2.getMemberEvent()
            .observeOn(AndroidSchedulers.mainThread())
            .filter(ProfileViewModel::hasMember)
            .filter(this::isCurrentMember)
            .subscribe(
                this::updateStatus,
                BaseLog::w
            )
    );
  }

  private static boolean hasMember(MemberEvent memberEvent) {
    return memberEvent.getMember() != null;
  }

  private boolean isCurrentMember(MemberEvent memberEvent) {
    return targetMemberId.equals(memberEvent.getMember().getId());
  }

  private void updateStatus(MemberEvent memberEvent) {
    statusSubject.onNext(memberEvent.getMember().getStatus());
  }

  public Observable<MemberStatus> statusObservable() {
    return statusSubject.hide();
  }

  public Single<Boolean> isFavoriteObservable() {
    // With no direct channel the Maybe completes empty and the result is false. With a channel,
    // the result is true only when its favorite folder id is non-empty.
    return channelRepository.getDirectChannel(targetMemberId)
        .map(this::isFavoriteFolder)
        .toSingle(false);
  }

  private Boolean isFavoriteFolder(String channelId) {
    return StringUtils.isNotEmpty(channelRepository.getFavoriteFolderId(channelId));
  }

  public Single<Boolean> favoriteToggleObservable() {
    // An empty Maybe becomes an empty string, which the toggle treats as "no direct channel yet".
    return channelRepository.getDirectChannel(targetMemberId)
        .defaultIfEmpty("")
        .flatMapSingle(this::toggleFavoriteForChannel);
  }

  private SingleSource<Boolean> toggleFavoriteForChannel(String channelId) {
    if (StringUtils.isEmpty(channelId)) {
      // With no direct channel, one is created with the target member and then marked as a
      // favorite, so the result is always true.
      return channelRepository.createChannel(tenantId, targetMemberId)
          .map(Channel::getChannelId)
          .flatMapCompletable(this::addFavoriteToChannel)
          .toSingleDefault(true);
    } else {
      String favoriteFolderId = channelRepository.getFavoriteFolderId(channelId);
      if (StringUtils.isNotEmpty(favoriteFolderId)) {
        // A non-empty folder id means the member is a favorite, so it is removed and the result is
        // false. removeFavorite is given the favorite folder id, not the channel id.
        return removeFavorite(favoriteFolderId, myMemberId).toSingleDefault(false);
      } else {
        return addFavorite(channelId, myMemberId).toSingleDefault(true);
      }
    }
  }

  private CompletableSource addFavoriteToChannel(String channelId) {
    return addFavorite(channelId, myMemberId);
  }

  private Completable addFavorite(String channelId, String memberId) {
    return channelRepository.addFavorite(channelId, memberId);
  }

  private Completable removeFavorite(String channelId, String memberId) {
    return channelRepository.removeFavorite(channelId, memberId);
  }

  private Set<String> getMemberIds() {
    // A one-element set, so subscribing and unsubscribing always cover only the target member.
    Set<String> set = new HashSet<String>();
    set.add(targetMemberId);
    return set;
  }

  private void subscribeMember() {
    MemberSubscriberInterface memberSubscriber = WebSocketComponent.getActiveMemberSubscriber();
    if (memberSubscriber != null) {
      memberSubscriber.subscribeMembers(getMemberIds());
    }
  }

  private void unsubscribeMember() {
    MemberSubscriberInterface memberSubscriber = WebSocketComponent.getActiveMemberSubscriber();
    if (memberSubscriber != null) {
      memberSubscriber.unsubscribeMembers(getMemberIds());
    }
  }

  @Override
  public boolean isMyMember() {
    // True on the viewer's own profile. The fragment uses it to hide the favorite button.
    return this.myMemberId.equals(targetMemberId);
  }
}
