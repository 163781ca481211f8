// Stand-in for org.webrtc.VideoFrame (WebRTC Android API, not served): a decoded video frame.
// No media flows here, so none is ever made.
package org.webrtc;

public class VideoFrame {

    private VideoFrame() {
    }
}
