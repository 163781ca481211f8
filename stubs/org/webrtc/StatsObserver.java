// Stand-in for org.webrtc.StatsObserver (WebRTC Android API, not served): receives the reports of
// PeerConnection.getStats.
package org.webrtc;

public interface StatsObserver {

    void onComplete(StatsReport[] reports);
}
