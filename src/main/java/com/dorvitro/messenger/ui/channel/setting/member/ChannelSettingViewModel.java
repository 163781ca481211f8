/*
 * Turns channel and member event streams into actions and reduces result actions into
 * MemberSettingViewState values for the fragment. The constructor subscribes to both streams.
 * Channel events for this channel become LoadMembers or ArchiveStatus, and member status changes
 * become ChannelDetail. Each MembersLoaded swaps the websocket member subscription to the newly
 * loaded ids, and onCleared releases that subscription and disposes every stream subscription held
 * in the shared CompositeDisposable.
 */
package com.dorvitro.messenger.ui.channel.setting.member;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.messenger.data.websocket.WebSocketComponent;
import com.dorvitro.messenger.data.websocket.interfaces.MemberSubscriberInterface;
import com.dorvitro.messenger.domain.ChannelEvent;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberEventType;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.channel.setting.action.ChannelSettingAction;
import com.dorvitro.messenger.ui.channel.setting.member.viewstate.MemberSettingViewState;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.architecture.contract.Action;
import com.pridalio.architecture.contract.State;
import com.pridalio.architecture.contract.middleware.Middleware;
import com.pridalio.architecture.contract.viewmodel.BaseViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ChannelSettingViewModel extends BaseViewModel<Action, State> {
    /**
     * Holds the member ids currently subscribed over the websocket, rebuilt on every
     * MembersLoaded.
     */
    private final List<String> memberIds = new ArrayList<>();
    private ChannelRepository channelRepository;
    private MemberRepository memberRepository;
    /**
     * Holds the two event subscriptions plus one getChannel lookup for each channel event.
     */
    private CompositeDisposable disposables;
    private final String channelId;

    private ChannelSettingViewModel(State defaultState,
                                    List<Middleware<Action, State>> middlewares,ChannelRepository channelRepository, MemberRepository memberRepository, String channelId) {
        super(defaultState, middlewares);
        this.channelRepository = channelRepository;
        this.memberRepository = memberRepository;
        this.channelId = channelId;
        disposables = new CompositeDisposable();
        // Subscribing in the constructor means events flow as soon as the factory builds the
        // model, before any view observes it.
        subscribeChannelEvents();
        subscribeMemberEvents();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The websocket member subscription is released separately because it is not part of
        // disposables.
        unsubscribeWebSocketMembers();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    private void subscribeChannelEvents() {
        disposables.add(
                channelRepository.getChannelEvent()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(this::onChannelEvent, BaseLog::w));
    }

    private void onChannelEvent(ChannelEvent channelEvent) {
        // Fetches the channel again for each event. The filter drops other channels, and handling
        // moves to the main thread before any dispatch.
        disposables.add(channelRepository.getChannel(channelEvent.getChannel().getChannelId())
                .filter(this::isSameChannel)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(channel -> handleChannelEvent(channelEvent, channel), BaseLog::w));
    }

    private boolean isSameChannel(Channel channel) {
        // The comparison ignores case, so "AB12" matches "ab12".
        return channel.getChannelId().equalsIgnoreCase(channelId);
    }

    private void handleChannelEvent(ChannelEvent channelEvent, Channel channel) {
        // Membership and admin changes reload the member list, archive toggles push the new flag,
        // and every other event type is ignored.
        switch (channelEvent.getType()) {
            case MEMBER_ADDED:
            case MEMBER_REMOVED:
            case ADMIN_MODE_CHANGED:
            case ADMIN_REGISTERED:
            case ADMIN_UNREGISTERED:
                // The event's channel id is reused here; the filter has already matched it to
                // this.channelId, ignoring case.
                dispatch(new ChannelSettingAction.LoadMembers(channelEvent.getChannel().getChannelId()));
                break;
            case CHANNEL_ARCHIVED:
            case CHANNEL_UNARCHIVED:
                // The flag comes from the event's channel, not from the channel fetched in
                // onChannelEvent.
                dispatch(new ChannelSettingAction.ArchiveStatus(channelEvent.getChannel().isArchived()));
                break;
            default:
                // Do nothing
                break;
        }
    }

    private void subscribeMemberEvents() {
        disposables.add(
                memberRepository.getMemberEvent()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .filter(ChannelSettingViewModel::isStatusChanged)
                        .subscribe(this::onMemberEvent, BaseLog::w));
    }

    private static boolean isStatusChanged(MemberEvent memberEvent) {
        return memberEvent.getType() == MemberEventType.StatusChanged;
    }

    private void onMemberEvent(MemberEvent memberEvent) {
        dispatch(new ChannelSettingAction.ChannelDetail(memberEvent));
    }


    private List<String> getMemberIds() {
        return memberIds;
    }

    @Nullable
    @Override
    protected State reduce(State oldState, Action response) {
        if (response instanceof ChannelSettingAction.MembersLoaded) {
            ChannelSettingAction.MembersLoaded action = (ChannelSettingAction.MembersLoaded) response;
            return toMembersState(action.getMembers(), action.getRoles());
        } else if (response instanceof ChannelSettingAction.ChannelDetail) {
            return toMemberStatusState((((ChannelSettingAction.ChannelDetail) response).getDetail()));
        } else if (response instanceof ChannelSettingAction.MemberIds) {
            return toMemberIdsState((((ChannelSettingAction.MemberIds) response).getMemberIds()));
        } else if (response instanceof ChannelSettingAction.ArchiveStatus) {
            return new MemberSettingViewState.ArchivedState((((ChannelSettingAction.ArchiveStatus) response).isArchived()));
        } else if (response instanceof ChannelSettingAction.MemberRemoved) {
            return toAdminState((((ChannelSettingAction.MemberRemoved) response).getMemberId()));
        } else if (response instanceof ChannelSettingAction.ResetMember) {
            return toMemberState((((ChannelSettingAction.ResetMember) response).getMemberId()));
        } else if (response instanceof ChannelSettingAction.ShowError) {
            return toErrorState((((ChannelSettingAction.ShowError) response).getErrorCode()));
        }
        return null;
    }

    private MemberSettingViewState.MemberLoaded toMembersState(List<Member> members, Map<String, ChannelMemberRole> roles) {
        // Unsubscribing must come before clear(), or the old ids would be lost and never
        // unsubscribed.
        unsubscribeWebSocketMembers();
        memberIds.clear();
        if (members != null) {
            // fromIterable with no scheduler emits synchronously, so memberIds is filled and the
            // websocket subscribed before the MemberLoaded state is returned. Null members leave
            // memberIds empty and subscribe nothing.
            Observable.fromIterable(members)
                    .map(Member::getId)
                    .doOnNext(memberIds::add)
                    .toList()
                    .ignoreElement()
                    .subscribe(this::subscribeWebSocketMembers, BaseLog::w);
        }

        return new MemberSettingViewState.MemberLoaded(members, roles);
    }

    private void subscribeWebSocketMembers() {
        MemberSubscriberInterface subscriber = WebSocketComponent.getActiveMemberSubscriber();
        if (subscriber != null) {
            // The HashSet copy drops duplicates, so ids [a, b, a] are sent as {a, b}.
            subscriber.subscribeMembers(new HashSet<>(getMemberIds()));
        }
    }

    private MemberSettingViewState.ChannelState toMemberStatusState(MemberEvent memberEvent) {
        return new MemberSettingViewState.ChannelState(memberEvent);
    }

    private MemberSettingViewState.MemberIdsState toMemberIdsState(List<String> memberIds) {
        return new MemberSettingViewState.MemberIdsState(memberIds);
    }

    private MemberSettingViewState.MemberIdAction toAdminState(String memberId) {
        return new MemberSettingViewState.MemberIdAction(memberId);

    }

    private MemberSettingViewState.MemberIdState toMemberState(String memberId) {
        return new MemberSettingViewState.MemberIdState(memberId);
    }

    private MemberSettingViewState.ErrorState toErrorState(int errorCode) {
        return new MemberSettingViewState.ErrorState(errorCode);
    }

    private void unsubscribeWebSocketMembers() {
        MemberSubscriberInterface subscriber = WebSocketComponent.getActiveMemberSubscriber();
        if (subscriber != null) {
            subscriber.unsubscribeMembers(new HashSet<>(getMemberIds()));
        }
    }

    /**
     * Reads the repository directly instead of going through the state stream. The fragment uses
     * it for initial editability.
     */
    public boolean isChannelArchived(String channelId) {
        return channelRepository.isArchived(channelId);
    }

    /**
     * The view model's constructor is private, so this factory is the only way to create one, and
     * it carries every constructor argument.
     */
    public static class ViewModelFactory implements ViewModelProvider.Factory {
        /**
         * Passed on as the view model's default state.
         */
        private final State architectureContext;
        private final List<Middleware<Action, State>> useCases;
        private final ChannelRepository channelRepository;
        private final MemberRepository memberRepository;
        private final String channelId;

        public ViewModelFactory(State architectureContext, List<Middleware<Action, State>> useCases, ChannelRepository repository, MemberRepository memberRepository, String channelId) {
            this.architectureContext = architectureContext;
            this.useCases = useCases;
            this.channelRepository = repository;
            this.memberRepository = memberRepository;
            this.channelId = channelId;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new ChannelSettingViewModel(architectureContext, useCases, channelRepository, memberRepository, channelId);
        }
    }
}
