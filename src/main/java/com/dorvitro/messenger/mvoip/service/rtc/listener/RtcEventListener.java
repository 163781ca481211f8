/*
 * Callbacks that report the results of a peer connection: the local SDP, stats, SDP errors, ICE
 * connection state changes, camera switch results and local ICE candidates being added or removed.
 */
package com.dorvitro.messenger.mvoip.service.rtc.listener;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public interface RtcEventListener {

    void onLocalDescription(SessionDescription sdp);

    void onStatsReady(StatsReport[] report);

    void onSdpError(String description);

    void onIceConnected();

    void onIceDisconnected();

    void onIceClosed();

    void onIceFailed();

    void onCameraSwitchDone(boolean isFrontCamera);

    void onCameraSwitchError(String errorDescription);

    void onIceCandidate(final IceCandidate candidate);

    void onIceCandidatesRemoved(final IceCandidate[] candidates);

}
