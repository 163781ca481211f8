// Stand-in for org.webrtc.VideoSource (WebRTC Android API, not served): the source fed by a video
// capturer. No frames are captured here.
package org.webrtc;

public class VideoSource extends MediaSource {

    final VideoCapturer capturer;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }
}
