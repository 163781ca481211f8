package com.dorvitro.messenger.mvoip.service.channel.event;

import com.dorvitro.messenger.mvoip.service.channel.model.RoomParams;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Signalling side of a call: joins and leaves the room and sends the local SDP, ICE candidates and
 * camera state to the other member. Results come back through SignalingEvents.
 */
public interface SignalingClient {

    void connectToRoom(RoomParams roomParams);

    void disconnectFromRoom(String reason);

    void sendOfferSdp(SessionDescription sessionDescription);

    void sendAnswerSdp(SessionDescription sessionDescription);

    void sendLocalIceCandidate(IceCandidate candidate);

    void sendLocalIceCandidateRemovals(IceCandidate[] candidates);

    void setCameraEnabled(boolean enable);
}
