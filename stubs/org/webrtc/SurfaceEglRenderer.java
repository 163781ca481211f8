// Stand-in for org.webrtc.SurfaceEglRenderer (WebRTC Android API, not served): renders frames
// onto a SurfaceView's surface with EGL. No media flows and nothing is drawn here; frames handed
// in are given back.
package org.webrtc;

import android.view.SurfaceHolder;

public class SurfaceEglRenderer implements SurfaceHolder.Callback {

    public SurfaceEglRenderer(String name) {
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
                     int[] configAttributes, RendererCommon.GlDrawer drawer) {
    }

    public void release() {
    }

    public void setMirror(boolean mirror) {
    }

    public void setFpsReduction(float fps) {
    }

    public void setLayoutAspectRatio(float layoutAspectRatio) {
    }

    public void clearImage() {
    }

    public void renderFrame(VideoRenderer.I420Frame frame) {
        VideoRenderer.renderFrameDone(frame);
    }

    public void onFrame(VideoFrame frame) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
