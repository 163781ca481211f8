package com.dorvitro.messenger.mvoip.service.channel.event;

import com.dorvitro.messenger.mvoip.service.channel.model.JoinedRoomInfo;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * What the signalling client reports: the joined room, the other member's SDP, ICE candidates and
 * camera state, the end of the call and errors.
 */
public interface SignalingEvents {

    void onConnectedToRoom(JoinedRoomInfo joinedRoomInfo);

    void onRemoteDescription(SessionDescription sdp);

    void onRemoteIceCandidate(IceCandidate candidate);

    void onRemoteIceCandidatesRemoved(IceCandidate[] candidates);

    /** The other member left ("bye") or cancelled (its reason). */
    void onChannelClose(String msg);

    void onSignalingError(int code, String msg);

    void onPeerVideoEnable(boolean isVideoEnable);
}
