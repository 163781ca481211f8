// Stand-in for org.webrtc.VideoSink (WebRTC Android API, not served): receives video frames.
package org.webrtc;

public interface VideoSink {

    void onFrame(VideoFrame frame);
}
