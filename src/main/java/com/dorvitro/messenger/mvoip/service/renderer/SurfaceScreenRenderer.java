/*
 * Android SurfaceView that draws WebRTC video through a SurfaceEglRenderer, passing both I420
 * frames and VideoFrames straight to it. init hands the EGL renderer a shared context and this
 * object as its event listener, so first-frame and resolution reports come back through this
 * class. The view's measured size comes from the rotated frame size and the scaling type, and with
 * hardware scaling on, the surface buffer is fixed to a size derived from the frame. Resolution
 * changes may arrive off the main thread and are applied on the main thread, where the layout
 * methods check they run. release frees the EGL renderer.
 */
package com.dorvitro.messenger.mvoip.service.renderer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceEglRenderer;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSink;

public class SurfaceScreenRenderer extends SurfaceView implements SurfaceHolder.Callback, RendererCommon.RendererEvents, VideoRenderer.Callbacks, VideoSink {

    private final String resourceName;
    private final RendererCommon.VideoLayoutMeasure videoLayoutMeasure = new RendererCommon.VideoLayoutMeasure();
    private final SurfaceEglRenderer eglRenderer;
    private RendererCommon.RendererEvents rendererEvents;
    /**
     * Frame size after rotation, updated on the main thread from onFrameResolutionChanged. It is
     * zero until a size is reported, and zero turns off fixed surface sizing.
     */
    private int rotatedFrameWidth;
    private int rotatedFrameHeight;
    private boolean enableFixedSize;
    /**
     * Last size given to setFixedSize, used to skip repeating an unchanged size; zero means the
     * surface follows the layout.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    public SurfaceScreenRenderer(Context context) {
        super(context);
        this.resourceName = this.getResourceName();
        eglRenderer = new SurfaceEglRenderer(resourceName);
        // Both this view and the EGL renderer listen to the holder, so surface lifecycle events
        // reach the renderer as well as this view's own resizing.
        this.getHolder().addCallback(this);
        this.getHolder().addCallback(eglRenderer);
    }

    public SurfaceScreenRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.resourceName = this.getResourceName();
        eglRenderer = new SurfaceEglRenderer(resourceName);
        this.getHolder().addCallback(this);
        this.getHolder().addCallback(eglRenderer);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        ThreadUtils.checkIsOnMainThread();
        this.rendererEvents = rendererEvents;
        // Clears any frame size from an earlier stream so a re-init does not lay out with stale
        // dimensions.
        this.rotatedFrameWidth = 0;
        this.rotatedFrameHeight = 0;
        this.eglRenderer.init(sharedContext, this, configAttributes, drawer);
    }

    public void release() {
        this.eglRenderer.release();
    }

    public void setEnableHardwareScaler(boolean enabled) {
        ThreadUtils.checkIsOnMainThread();
        this.enableFixedSize = enabled;
        this.updateSurfaceSize();
    }

    public void setMirror(boolean mirror) {
        this.eglRenderer.setMirror(mirror);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        ThreadUtils.checkIsOnMainThread();
        this.videoLayoutMeasure.setScalingType(scalingType);
        this.requestLayout();
    }

    public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation, RendererCommon.ScalingType scalingTypeMismatchOrientation) {
        ThreadUtils.checkIsOnMainThread();
        this.videoLayoutMeasure.setScalingType(scalingTypeMatchOrientation, scalingTypeMismatchOrientation);
        this.requestLayout();
    }

    public void setFpsReduction(float fps) {
        this.eglRenderer.setFpsReduction(fps);
    }

    /**
     * Both frame paths go straight to the EGL renderer, which reports the first frame and size
     * changes back through the event methods below.
     */
    public void renderFrame(VideoRenderer.I420Frame frame) {
        this.eglRenderer.renderFrame(frame);
    }

    public void onFrame(VideoFrame frame) {
        this.eglRenderer.onFrame(frame);
    }

    protected void onMeasure(int widthSpec, int heightSpec) {
        ThreadUtils.checkIsOnMainThread();
        Point size = this.videoLayoutMeasure.measure(widthSpec, heightSpec, this.rotatedFrameWidth, this.rotatedFrameHeight);
        this.setMeasuredDimension(size.x, size.y);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ThreadUtils.checkIsOnMainThread();
        // Gives the EGL renderer the view's shape: a 640 by 480 layout gives 1.333.
        this.eglRenderer.setLayoutAspectRatio((float) (right - left) / (float) (bottom - top));
        this.updateSurfaceSize();
    }

    private void updateSurfaceSize() {
        ThreadUtils.checkIsOnMainThread();
        int width = getWidth();
        int height = getHeight();
        // Fixed sizing needs the option on, a known frame size and a laid-out view. Otherwise the
        // cache is cleared and the buffer tracks the layout size.
        if (this.enableFixedSize && this.rotatedFrameWidth != 0 && this.rotatedFrameHeight != 0 && width != 0 && height != 0) {
            int frameWidth = this.rotatedFrameWidth;
            int frameHeight = this.rotatedFrameHeight;
            // Scales the frame to the view width and keeps its aspect ratio. A 1280x720 frame in a
            // 640-wide view gives scale 0.5 and a 640x360 buffer.
            if (frameWidth != width) {
                float scale = (float) width / frameWidth;
                frameWidth = (int) (frameWidth * scale);
                frameHeight = (int) (frameHeight * scale);
            }
            // Layout params and the holder are touched only when the computed size differs from
            // the cached one.
            if (frameWidth != this.surfaceWidth || frameHeight != this.surfaceHeight) {
                this.surfaceWidth = frameWidth;
                this.surfaceHeight = frameHeight;
                getLayoutParams().width = frameWidth;
                getLayoutParams().height = frameHeight;
                this.getHolder().setFixedSize(frameWidth, frameHeight);
            }
        } else {
            this.surfaceHeight = this.surfaceWidth = 0;
            this.getHolder().setSizeFromLayout();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        ThreadUtils.checkIsOnMainThread();
        // Clearing the cache makes updateSurfaceSize apply the fixed size to the new surface even
        // if it matches the old one.
        this.surfaceWidth = this.surfaceHeight = 0;
        this.updateSurfaceSize();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private String getResourceName() {
        try {
            // Names the EGL renderer after the view's resource id. An id with no resource entry
            // throws NotFoundException and yields an empty name.
            return this.getResources().getResourceEntryName(this.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public void clearImage() {
        this.eglRenderer.clearImage();
    }

    public void onFirstFrameRendered() {
        if (this.rendererEvents != null) {
            this.rendererEvents.onFirstFrameRendered();
        }
    }

    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        if (this.rendererEvents != null) {
            this.rendererEvents.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }
        // At 90 or 270 degrees width and height swap, so a 640x480 frame at 90 is laid out as
        // 480x640.
        int rotatedWidth = rotation != 0 && rotation != 180 ? videoHeight : videoWidth;
        int rotatedHeight = rotation != 0 && rotation != 180 ? videoWidth : videoHeight;
        // This callback may run off the main thread. The fields that onMeasure and
        // updateSurfaceSize read are set on the main thread, then the surface is resized and a new
        // measure requested.
        this.postOrRun(() -> {
            this.rotatedFrameWidth = rotatedWidth;
            this.rotatedFrameHeight = rotatedHeight;
            this.updateSurfaceSize();
            this.requestLayout();
        });
    }

    private void postOrRun(Runnable r) {
        // Runs inline when already on the main thread; otherwise post queues it on the view's
        // message queue.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            this.post(r);
        }
    }
}
