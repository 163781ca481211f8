/*
 * Declares the two sides of the call screen and a member-fetch hook. CallView holds the user and
 * update actions the activity answers, CallPresenter holds the call-state and connect operations
 * backed by VoipRepository, and MemberRequestListener starts a server lookup for a peer that is
 * not cached.
 */
package com.dorvitro.messenger.mvoip.ui;

import android.content.Context;

import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;

public interface CallContract {

    interface CallView {
        void onReceiveVoiceCall();

        void onReceiveVideoCall();

        void onHangup(String endType);

        void onSwitchBackground();

        void onRedial();

        void onMakePhoneCall();

        void setToggleMic();

        void onLoudspeakerOn();

        void setToggleVideoEnable();

        void onSwitchCamera();

        void minimizeAndFinish();

        void finishCall();

        void onMemberUpdated();
    }

    interface CallPresenter {
        boolean isIdle();

        boolean isInCall();

        /**
         * CallActivity passes an empty roomId for outgoing calls and the intent's room id for
         * incoming ones.
         */
        void connect(Context context,
                     String myMemberId,
                     String roomId,
                     String memberId,
                     String memberName,
                     int callType,
                     VoipRepository.CONNECT_TYPE connectType);

        void setConnectStatus(VoipRepository.CONNECT_STATUS connectStatus);

        void setBehaviorStatus(VoipRepository.BEHAVIOR_STATUS behaviorStatus);

        Member getMember(String memberId);
    }

    interface MemberRequestListener {
        /**
         * 멤버 서버에 요청한다.
         */
        void requestMember(String memberId);
    }
}
