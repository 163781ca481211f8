/*
 * Carries out invite, channel-copy and member-search requests for the invite screen, and keeps the
 * existing member ids, the plan's invite limit, an organization-chart flag and a stream of member
 * updates. The constructor starts three subscriptions at once. Chart, invite, copy and search
 * calls run on the io scheduler, and those results and member events are handled on the main
 * thread. Copying takes two steps: copyChannel yields a new channel id, then inviteToCopiedChannel
 * invites into it and reports that id. Every subscription goes into one CompositeDisposable, which
 * onDestroy disposes.
 */
package com.dorvitro.messenger.ui.invite;

import static android.app.Activity.RESULT_OK;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.ServiceRepository;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.MemberRole;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.DepartmentRepository;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.InvitationLimit;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

class InvitePresenter implements InviteContract.Presenter {
    private final InviteContract.View2 view;
    private final DepartmentRepository organizationChartUseCase;
    private final MutableLiveData<Boolean> searchEnabled = new MutableLiveData<>();
    private final MutableLiveData<Member> memberUpdate = new MutableLiveData<>();
    /**
     * Stays 100 until the pricing plan arrives, and then holds that plan's limit.
     */
    private int inviteLimit = 100;
    /**
     * This is the same list instance for the presenter's life: setChannelMemberIds refills it, so
     * any reference returned by getSelectedMemberIds sees the new contents.
     */
    private List<String> selectedMemberIds = new ArrayList<>();
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Holds only the latest search, so that the next searchMembers call can cancel it.
     */
    private io.reactivex.disposables.Disposable searchDisposable;
    private final ChannelRepository channelRepository;
    private final MemberRepository memberRepository;

    InvitePresenter(InviteContract.View2 view, LoginRepository accountManager, ServiceRepository serviceRepository,
                    DepartmentRepository organizationChartEnabled,
                    ChannelRepository channelRepository,
                    MemberRepository memberRepository) {
        this.view = view;
        this.organizationChartUseCase = organizationChartEnabled;
        this.channelRepository = channelRepository;
        this.memberRepository = memberRepository;

        observeOrganizationChartEnabled(MemberRole.findByName(accountManager.getMemberRole()));
        loadPricingPlan(serviceRepository);
        observeMemberEvents();
    }

    private void observeOrganizationChartEnabled(final MemberRole memberRole) {

        // A guest gets false at once with no query; any other role asks the repository.
        if (MemberRole.GEUST == memberRole) {
            searchEnabled.setValue(false);
        } else {
            disposables.add(
                    organizationChartUseCase.isOrganizationChartEnabled()
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .doOnError(BaseLog::d)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(searchEnabled::setValue, this::onOrganizationChartError));
        }
    }

    private void onOrganizationChartError(Throwable throwable) {
        searchEnabled.setValue(false);
    }

    private void loadPricingPlan(ServiceRepository serviceRepository) {
        disposables.add(
                serviceRepository.getPricingPlan(DorvitroService.MESSENGER)
                        .onErrorReturnItem(PricingPlan.BASIC)
                        .subscribe(this::applyInviteLimit));
    }

    private void applyInviteLimit(PricingPlan pricingPlan) {
        inviteLimit = InvitationLimit.getLimit(pricingPlan);
    }

    private void observeMemberEvents() {
        disposables.add(memberRepository.getMemberEvent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMemberEvent, BaseLog::d));
    }

    private void onMemberEvent(final MemberEvent event) {
        // setValue must run on the main thread, which the observeOn above ensures; the activity's
        // two adapters observe this value.
        memberUpdate.setValue(event.getMember());
        BaseLog.v("search / update Member : " + event);
    }

    @NonNull
    @Override
    public LiveData<Boolean> getSearchEnabled() {
        return searchEnabled;
    }

    @Override
    public void setChannelMemberIds(final List<String> memberIds) {
        // The list is cleared and refilled instead of replaced, so the instance shared through
        // getSelectedMemberIds stays valid.
        selectedMemberIds.clear();
        selectedMemberIds.addAll(memberIds);
    }

    @Override
    public List<String> getSelectedMemberIds() {
        return selectedMemberIds;
    }

    @NonNull
    @Override
    public LiveData<Member> getMemberUpdate() {
        return memberUpdate;
    }

    @Override
    public void inviteMembers(final String channelId, final List<String> memberIds) {
        // With a null or empty channel id, nothing is subscribed and no View2 callback fires.
        if (StringUtils.isNotEmpty(channelId)) {
            disposables.add(
                    channelRepository
                            .inviteMember(channelId, memberIds)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete(() -> logInviteEvent(memberIds))
                            .subscribe(this::onInviteCompleted, this::onInviteError));
        }
    }

    private static void logInviteEvent(final List memberIds) {
        AnalyticsHolder.logEventWithParam(EventChat.ChatInvite,
                String.valueOf(memberIds == null ? 0 : memberIds.size()));
    }

    private void onInviteCompleted() {
        view.onInviteSuccess(RESULT_OK);
    }

    private void onInviteError(Throwable throwable) {
        // DMException codes go to onInviteFailed, where the activity turns them into dialogs; any
        // other throwable goes to onError, which only logs.
        if (throwable instanceof DMException) {
            int error = ((DMException) throwable).getErrorCode();
            view.onInviteFailed(error);
        } else {
            view.onError(throwable);
        }
    }

    /**
     * Not part of the contract; inviteAfterCopy calls it with the id of the newly copied channel.
     */
    public void inviteToCopiedChannel(final String channelId, final List<String> memberIds) {
        if (StringUtils.isNotEmpty(channelId)) {
            disposables.add(
                    channelRepository
                            .inviteMember(channelId, memberIds)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete(() -> logCopiedChannelInvite(memberIds))
                            .subscribe(() -> onCopiedChannelInvited(channelId), this::onCopiedChannelInviteError));
        }
    }

    private static void logCopiedChannelInvite(final List memberIds) {
        AnalyticsHolder.logEventWithParam(EventChat.ChatInviteToCopiedChannel,
                String.valueOf(memberIds == null ? 0 : memberIds.size()));
    }

    private void onCopiedChannelInvited(String channelId) {
        view.onCopySuccess(RESULT_OK, channelId);
    }

    private void onCopiedChannelInviteError(Throwable throwable) {
        if (throwable instanceof DMException) {
            int error = ((DMException) throwable).getErrorCode();
            view.onInviteFailed(error);
        } else {
            view.onError(throwable);
        }
    }

    @Override
    public void copyChannel(final String originChannelId,
                            final List<String> memberIds) {
        if (StringUtils.isNotEmpty(originChannelId)) {
            disposables.add(
                    channelRepository.copyChannel(originChannelId, memberIds)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess(newChannelId -> logChatCopy(memberIds, newChannelId))
                            .subscribe(newChannelId -> inviteAfterCopy(memberIds, newChannelId), this::onCopyError));
        }
    }

    private static void logChatCopy(final List memberids, String newChannelId) {
        AnalyticsHolder.logEventWithParam(EventChat.ChatCopy, String.valueOf(memberids == null ? 0 : memberids.size()));
    }

    private void inviteAfterCopy(List<String> memberids, String newChannelId) {
        inviteToCopiedChannel(newChannelId, memberids);
    }

    /**
     * DMException codes go to onInviteFailed; other copy errors are logged and go to onError.
     */
    private void onCopyError(Throwable throwable) {
        if (throwable instanceof DMException) {
            int error = ((DMException) throwable).getErrorCode();
            view.onInviteFailed(error);
        } else {
            BaseLog.d(throwable);
            view.onError(throwable);
        }
    }

    @Override
    public void searchMembers(final String inputText) {
        if (searchDisposable != null) {
            // CompositeDisposable.remove also disposes the removed search, so a slower earlier
            // search cannot deliver over a newer one.
            disposables.remove(searchDisposable);
        }
        searchDisposable =
                memberRepository.searchMember(inputText)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .toObservable()
                        .flatMap(Observable::fromIterable)
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::deliverSearchResult, BaseLog::d);
        disposables.add(searchDisposable);
    }

    private void deliverSearchResult(List<Member> members) {
        if (view != null) {
            view.onSearchResult(members);
        }
    }

    @Override
    public int getInviteLimit() {
        return inviteLimit;
    }

    @Override
    public void onDestroy() {
        // After dispose, any later add to this composite is disposed immediately, so requests made
        // after onDestroy never run.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

}
