/*
 * Turns channel settings request actions into result actions by calling a member repository and
 * returning the outcomes as RxJava observables. process checks the action type in a fixed order.
 * Other actions go to the inherited emitAction. The two private helpers serve only the role-update
 * path.
 */
package com.dorvitro.messenger.ui.channel.setting.handler;

import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.channel.setting.action.ChannelSettingAction;
import com.dorvitro.messenger.ui.channel.setting.member.usecase.ChannelMemberManager;
import com.pridalio.architecture.contract.State;
import com.pridalio.architecture.contract.middleware.BaseMiddleware;
import com.pridalio.architecture.contract.Action;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ChannelSettingMiddleware extends BaseMiddleware<Action, State> {

    private final ChannelMemberManager repository;

    public ChannelSettingMiddleware(ChannelMemberManager repository) {
        this.repository = repository;
    }

    @Override
    public Observable<Action> process(Action action, State state) {
        if (action instanceof ChannelSettingAction.LoadMembers) {
            final String channelId = ((ChannelSettingAction.LoadMembers) action).getChannelId();
            // Both queries subscribe on the io scheduler, and zip builds MembersLoaded once both
            // finish, so a failure in either one fails the whole load.
            return Single.zip(
                    repository.getSortedChannelMembers(channelId).subscribeOn(Schedulers.io()),
                    repository.getMembersRole(channelId).subscribeOn(Schedulers.io()),
                    ChannelSettingAction.MembersLoaded::new
            ).cast(Action.class).toObservable();
        }

        if (action instanceof ChannelSettingAction.UpdateChannelRole) {
            final String channelId = ((ChannelSettingAction.UpdateChannelRole) action).getChannelId();
            final ChannelMemberRole role = ((ChannelSettingAction.UpdateChannelRole) action).getRole();

            // fetchMemberIds runs only after the Boolean permission answer arrives.
            return repository.canEditChannel(channelId, role)
                             .flatMapObservable(canEdit -> fetchMemberIds(channelId, canEdit));
        }

        if (action instanceof ChannelSettingAction.RemoveMember) {
            final String channelId = ((ChannelSettingAction.RemoveMember) action).getChannelId();
            final String memberId = ((ChannelSettingAction.RemoveMember) action).getMemberId();

            // Once the completable finishes, toSingleDefault emits MemberRemoved with the same id.
            // An error skips the action and reaches the subscriber as an error.
            return repository.promoteToAdmin(channelId, memberId)
                             .toSingleDefault(new ChannelSettingAction.MemberRemoved(memberId))
                             .cast(Action.class).toObservable();
        }

        if (action instanceof ChannelSettingAction.ChangeMemberRole) {
            final String channelId = ((ChannelSettingAction.ChangeMemberRole) action).getChannelId();
            final String memberId = ((ChannelSettingAction.ChangeMemberRole) action).getMemberId();

            return repository.demoteToMember(channelId, memberId)
                             .toSingleDefault(new ChannelSettingAction.ResetMember(memberId))
                             .cast(Action.class).toObservable();
        }

        return emitAction(action);
    }

    private ObservableSource fetchMemberIds(String channelId, Boolean canEdit) {
        // A null answer is handled like false.
        if (Boolean.TRUE.equals(canEdit)) {
            // Splits the sorted list into members, keeps each id, then collects them into one
            // MemberIds action. An empty channel gives an empty list.
            return repository.getSortedChannelMembers(channelId)
                             .flatMapObservable(Observable::fromIterable)
                             .map(Member::getId)
                             .toList()
                             .map(ChannelSettingMiddleware::toMemberIdsAction)
                             .toObservable();
        }

        return Observable.just(new ChannelSettingAction.ShowError(-300202));
    }

    private static Action toMemberIdsAction(List list) {
        return new ChannelSettingAction.MemberIds(list);
    }
}
