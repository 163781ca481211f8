// Stand-in for org.webrtc.Camera2Enumerator (WebRTC Android API, not served): the cameras of
// android.hardware.camera2.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.util.Arrays;

public class Camera2Enumerator implements CameraEnumerator {

    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /** The camera ids. */
    @Override
    public String[] getDeviceNames() {
        return cameraIds(cameraManager);
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Integer facing = characteristics(cameraManager, deviceName).get(CameraCharacteristics.LENS_FACING);
        return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return Arrays.asList(getDeviceNames()).contains(deviceName) ? new CameraCapturer(deviceName, eventsHandler, this) : null;
    }

    /** True when no camera is a LEGACY one (those only work through the old camera API). */
    public static boolean isSupported(Context context) {
        // WebRTC's isSupported answers false when the camera service fails. Here a failing id list
        // gives no ids and so true, and a failing characteristics lookup throws
        // IllegalArgumentException instead.
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        for (String id : cameraIds(cameraManager)) {
            Integer level = characteristics(cameraManager, id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            if (level == null || level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                return false;
            }
        }
        return true;
    }

    private static String[] cameraIds(CameraManager cameraManager) {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            return new String[0];
        }
    }

    private static CameraCharacteristics characteristics(CameraManager cameraManager, String id) {
        try {
            return cameraManager.getCameraCharacteristics(id);
        } catch (CameraAccessException e) {
            throw new IllegalArgumentException("No such camera: " + id, e);
        }
    }
}
