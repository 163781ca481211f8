// Stand-in for org.webrtc.VideoCapturer (WebRTC Android API, not served): a video source.
package org.webrtc;

public interface VideoCapturer {
}
