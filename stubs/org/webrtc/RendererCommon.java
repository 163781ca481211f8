// Stand-in for org.webrtc.RendererCommon (WebRTC Android API, not served): renderer events and
// the layout measure a video view uses to fit the frame's aspect ratio.
package org.webrtc;

import android.graphics.Point;
import android.view.View;

public class RendererCommon {

    private RendererCommon() {
    }

    public interface RendererEvents {

        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public interface GlDrawer {
    }

    public enum ScalingType {
        /** The whole frame shows; the view shrinks on one side to the frame's aspect ratio. */
        SCALE_ASPECT_FIT,
        /** The view takes all the space it is given. */
        SCALE_ASPECT_FILL
    }

    public static class VideoLayoutMeasure {

        private ScalingType scalingTypeMatchOrientation = ScalingType.SCALE_ASPECT_FILL;
        private ScalingType scalingTypeMismatchOrientation = ScalingType.SCALE_ASPECT_FILL;

        public void setScalingType(ScalingType scalingType) {
            setScalingType(scalingType, scalingType);
        }

        /** The first applies when frame and view are both portrait or both landscape. */
        public void setScalingType(ScalingType scalingTypeMatchOrientation, ScalingType scalingTypeMismatchOrientation) {
            this.scalingTypeMatchOrientation = scalingTypeMatchOrientation;
            this.scalingTypeMismatchOrientation = scalingTypeMismatchOrientation;
        }

        /** The view size for the measure specs and a frame size (0 when no frame is known). */
        public Point measure(int widthSpec, int heightSpec, int frameWidth, int frameHeight) {
            int maxWidth = View.getDefaultSize(Integer.MAX_VALUE, widthSpec);
            int maxHeight = View.getDefaultSize(Integer.MAX_VALUE, heightSpec);
            Point size = new Point(maxWidth, maxHeight);
            if (frameWidth == 0 || frameHeight == 0 || maxWidth == 0 || maxHeight == 0) {
                return size;
            }
            boolean sameOrientation = (frameWidth > frameHeight) == (maxWidth > maxHeight);
            ScalingType scalingType = sameOrientation ? scalingTypeMatchOrientation : scalingTypeMismatchOrientation;
            if (scalingType == ScalingType.SCALE_ASPECT_FIT) {
                float frameAspect = frameWidth / (float) frameHeight;
                if (maxWidth / (float) maxHeight > frameAspect) {
                    size.x = Math.round(maxHeight * frameAspect);
                } else {
                    size.y = Math.round(maxWidth / frameAspect);
                }
            }
            if (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY) {
                size.x = maxWidth;
            }
            if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
                size.y = maxHeight;
            }
            return size;
        }
    }
}
