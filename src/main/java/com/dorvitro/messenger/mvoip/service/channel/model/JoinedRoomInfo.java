package com.dorvitro.messenger.mvoip.service.channel.model;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * What joining a room gave: ICE servers, whether this member starts the call, the room and client
 * ids, the signalling socket's URLs and, for the member who joins second, the offer and
 * candidates that waited for it.
 */
public class JoinedRoomInfo {

    public final List<PeerConnection.IceServer> iceServers;
    public final boolean initiator;
    public final String roomId;
    public final String clientId;
    public final String webSocketUrl;
    public final String webSocketToken;
    public final SessionDescription sdp;
    public final List<IceCandidate> iceCandidates;

    public JoinedRoomInfo(List<PeerConnection.IceServer> iceServers, boolean initiator, String roomId,
                          String clientId, String webSocketUrl, String webSocketToken,
                          SessionDescription sdp, List<IceCandidate> iceCandidates) {
        this.iceServers = iceServers;
        this.initiator = initiator;
        this.roomId = roomId;
        this.clientId = clientId;
        this.webSocketUrl = webSocketUrl;
        this.webSocketToken = webSocketToken;
        this.sdp = sdp;
        this.iceCandidates = iceCandidates;
    }
}
