// Stand-in for org.webrtc.SdpObserver (WebRTC Android API, not served): the outcome of creating
// or setting a session description.
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
