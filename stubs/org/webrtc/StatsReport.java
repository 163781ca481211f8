// Stand-in for org.webrtc.StatsReport (WebRTC Android API, not served): a statistics report of
// the media engine, which doesn't run here, so none is ever made.
package org.webrtc;

public class StatsReport {

    private StatsReport() {
    }
}
