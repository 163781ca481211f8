/*
 * Fetches one member from the server off the main thread. Back on the main thread, it tells the
 * presenter to refresh, which makes the call screen reread the member from the repository.
 */
package com.dorvitro.messenger.mvoip.ui;

import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.HashSet;
import java.util.Set;

public class MemberRequestHandler implements CallContract.MemberRequestListener {

    private MemberRepository memberRepository;
    private CallPresenterImpl presenter;

    public MemberRequestHandler(CallPresenterImpl presenter, MemberRepository memberRepository) {
        this.presenter = presenter;
        this.memberRepository = memberRepository;
    }

    @Override
    public void requestMember(String memberId) {
        Set<String> memberIds = new HashSet<>();
        memberIds.add(memberId);

        // The work runs on the io scheduler and the result is observed on the main thread; each
        // request is its own subscription.
        memberRepository.fetchMember(memberIds)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        members -> onMembersFetched(members),
                        throwable -> logFetchError(throwable)
                );
    }

    /**
     * The returned set is not read; the presenter only learns that an update happened.
     */
    private void onMembersFetched(Set resultMemberIds) {
        if (presenter != null) {
            presenter.notifyMemberUpdated();
        }
    }

    /**
     * A failure is only logged, so the connection model keeps whatever connect stored.
     */
    private static void logFetchError(Throwable error) {
        BaseLog.w(VoipRepository.instance.getLogKey() + "requestMembers onFail:" + error.getMessage());
    }
}
