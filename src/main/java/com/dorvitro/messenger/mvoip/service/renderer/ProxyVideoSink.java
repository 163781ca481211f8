/*
 * Relays VideoFrames to a sink that can be replaced at any time, locking on the instance so a swap
 * never interleaves with delivery. With no target set, the frame is logged and dropped, and unlike
 * ProxyRenderer there is no release call.
 */
package com.dorvitro.messenger.mvoip.service.renderer;

import com.pridalio.android.toastappbase.log.BaseLog;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Forwards frames to a target sink that can be swapped at runtime.
 */
public class ProxyVideoSink implements VideoSink {
    private VideoSink target;

    synchronized public void onFrame(VideoFrame frame) {
        if (target == null) {
            BaseLog.d( "ProxyVideoSink", "Dropping frame in proxy because target is null.");
            return;
        }

        target.onFrame(frame);
    }

    synchronized public void setTarget(VideoSink target) {
        this.target = target;
    }
}
