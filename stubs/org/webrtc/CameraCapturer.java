// Stand-in for WebRTC's camera capturers (org.webrtc.Camera1Capturer / Camera2Capturer, not
// served): names the camera it captures from, opens and closes it as capture starts and stops
// (reporting the camera events) and switches to the enumerator's next camera. No frames are
// produced, as no media flows here.
package org.webrtc;

import java.util.Arrays;
import java.util.List;

class CameraCapturer implements CameraVideoCapturer {

    String deviceName;
    final CameraEventsHandler eventsHandler;
    private final CameraEnumerator enumerator;
    private boolean capturing;
    private boolean disposed;

    CameraCapturer(String deviceName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        this.deviceName = deviceName;
        this.eventsHandler = eventsHandler;
        this.enumerator = enumerator;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (disposed) {
            throw new IllegalStateException("Capturer is disposed.");
        }
        if (capturing) {
            return;
        }
        capturing = true;
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(deviceName);
        }
    }

    @Override
    public synchronized void stopCapture() {
        if (!capturing) {
            return;
        }
        capturing = false;
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public synchronized void dispose() {
        stopCapture();
        disposed = true;
    }

    @Override
    public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
        List<String> names = Arrays.asList(enumerator.getDeviceNames());
        if (names.size() < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        deviceName = names.get((names.indexOf(deviceName) + 1) % names.size());
        if (capturing && eventsHandler != null) {
            eventsHandler.onCameraOpening(deviceName);
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
        }
    }
}
