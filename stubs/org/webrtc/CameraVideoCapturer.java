// Stand-in for org.webrtc.CameraVideoCapturer (WebRTC Android API, not served): a camera video
// source, the camera events it reports and switching to the next camera.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {

        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {

        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    /** Moves to the next camera of the enumerator; the handler gets its facing or an error. */
    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
