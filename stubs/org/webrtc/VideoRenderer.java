// Stand-in for org.webrtc.VideoRenderer (the older WebRTC Android API that still has it;
// org.webrtc:google-webrtc, not served): the I420 frame callbacks. No media flows here, so no
// frame is ever made. A VideoRenderer wraps the callbacks a video track hands its frames to.
package org.webrtc;

public class VideoRenderer {

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public static class I420Frame {

        private I420Frame() {
        }
    }

    public interface Callbacks {

        void renderFrame(I420Frame frame);
    }

    /** Hands a frame's buffers back to the engine; there are none here. */
    public static void renderFrameDone(I420Frame frame) {
    }
}
