/*
 * Relays I420 frames to a renderer that can be replaced at any time, locking on the instance so a
 * swap never interleaves with delivery. With no target set, each frame is logged and handed back
 * at once.
 */
package com.dorvitro.messenger.mvoip.service.renderer;

import com.pridalio.android.toastappbase.log.BaseLog;

import org.webrtc.VideoRenderer;

/**
 * Forwards frames to a target renderer that can be swapped at runtime.
 */
public class ProxyRenderer implements VideoRenderer.Callbacks {
    private VideoRenderer.Callbacks target;

    synchronized public void renderFrame(VideoRenderer.I420Frame frame) {
        if (target == null) {
            BaseLog.d("ProxyRenderer",
                    "Dropping frame in proxy because target is null.");
            // The frame is released here because no renderer will receive it to call
            // renderFrameDone.
            VideoRenderer.renderFrameDone(frame);
            return;
        }

        target.renderFrame(frame);
    }

    synchronized public void setTarget(VideoRenderer.Callbacks target) {
        this.target = target;
    }
}
