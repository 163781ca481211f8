// Stand-in for org.webrtc.Camera1Enumerator (WebRTC Android API, not served): the cameras of
// android.hardware.Camera.
package org.webrtc;

import android.hardware.Camera;

import java.util.Arrays;

public class Camera1Enumerator implements CameraEnumerator {

    /** Capturing to a texture only matters to a capturer that captures. */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    /** "Camera 0, Facing front", ... in camera index order. */
    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int index = 0; index < names.length; index++) {
            names[index] = "Camera " + index + ", Facing " + (isFront(index) ? "front" : "back");
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return isFront(Arrays.asList(getDeviceNames()).indexOf(deviceName));
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return Arrays.asList(getDeviceNames()).contains(deviceName) ? new CameraCapturer(deviceName, eventsHandler, this) : null;
    }

    private static boolean isFront(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("No such camera");
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}
