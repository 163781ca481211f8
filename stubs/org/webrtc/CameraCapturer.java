// Stand-in for WebRTC's camera capturers (org.webrtc.Camera1Capturer / Camera2Capturer, not
// served): names the camera it was made for; it captures nothing, as no media flows here.
package org.webrtc;

class CameraCapturer implements CameraVideoCapturer {

    final String deviceName;
    final CameraEventsHandler eventsHandler;

    CameraCapturer(String deviceName, CameraEventsHandler eventsHandler) {
        this.deviceName = deviceName;
        this.eventsHandler = eventsHandler;
    }
}
