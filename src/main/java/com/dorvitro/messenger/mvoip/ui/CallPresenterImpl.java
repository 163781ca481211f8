/*
 * Bridges the call screen to the shared VoipRepository and the member store. It answers state
 * questions from the repository and creates the connection model on connect. When the peer is not
 * cached, it starts a fetch whose completion calls back into the view through notifyMemberUpdated.
 */
package com.dorvitro.messenger.mvoip.ui;

import android.content.Context;

import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.NetworkUtil2;

public class CallPresenterImpl implements CallContract.CallPresenter {

    private final CallContract.CallView view;
    private final MemberRepository memberRepository;
    private final VoipRepository repository;

    private final CallContract.MemberRequestListener memberRequester;

    public CallPresenterImpl(CallContract.CallView view,
                             VoipRepository repository,
                             MemberRepository memberRepository) {
        this.view = view;
        this.repository = repository;
        this.memberRepository = memberRepository;
        // The handler gets this presenter so that a finished fetch can reach notifyMemberUpdated.
        memberRequester = new MemberRequestHandler(this, memberRepository);
    }

    /**
     * Returns null both for an empty id and for an uncached member; only an uncached member starts
     * a fetch. The fetched member arrives later through the view update, not through this return
     * value.
     */
    public Member getMemberOrRequest(String memberId) {
        if (StringUtils.isNotEmpty(memberId)) {
            Member member = getMember(memberId);

            if (member != null) {
                return member;
            } else {
                memberRequester.requestMember(memberId);
            }
        }

        return null;
    }

    @Override
    public Member getMember(String memberId) {
        return memberRepository.getMember(memberId);
    }

    @Override
    public void connect(Context context,
                        String myMemberId,
                        String roomId,
                        String memberId,
                        String memberName,
                        int callType,
                        VoipRepository.CONNECT_TYPE connectType) {
        Member member = getMemberOrRequest(memberId);

        // When the peer was not cached, the model is created with a null member. The later member
        // update fills in the name, nickname and profile picture.
        VoipRepository.instance.createConnectionModel(
                context,
                myMemberId,
                roomId,
                memberId,
                memberName,
                callType,
                connectType,
                member
        );
    }

    @Override
    public boolean isIdle() {
        // True only with no call and no network; a live call is never idle, even offline.
        return repository.getConnectStatus() == VoipRepository.CONNECT_STATUS.NONE
                && !NetworkUtil2.isNetworkConnected();
    }

    @Override
    public boolean isInCall() {
        // Any status but NONE, including DISCONNECTING, counts as being in a call.
        return repository.getConnectStatus() != VoipRepository.CONNECT_STATUS.NONE;
    }

    @Override
    public void setConnectStatus(VoipRepository.CONNECT_STATUS connectStatus) {
        repository.setConnectStatus(connectStatus);
    }

    @Override
    public void setBehaviorStatus(VoipRepository.BEHAVIOR_STATUS behaviorStatus) {
        repository.setBehaviorStatus(behaviorStatus);
    }

    public void notifyMemberUpdated() {
        if (view != null) {
            view.onMemberUpdated();
        }
    }
}
