// Stand-in for org.webrtc.VideoCapturer (WebRTC Android API, not served): a video source that is
// started with a capture format and stopped again.
package org.webrtc;

public interface VideoCapturer {

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
