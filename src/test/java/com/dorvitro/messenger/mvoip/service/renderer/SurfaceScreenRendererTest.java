/*
 * Checks how SurfaceScreenRenderer reacts to a new frame resolution, run under Robolectric. It
 * checks that the events listener given to init gets the unrotated size and the rotation. It
 * checks that measuring under aspect-fit sizes the view to the rotated frame's shape. With the
 * hardware scaler on, it checks that a frame twice the laid-out width leaves the view's layout
 * params at 640x360.
 */
package com.dorvitro.messenger.mvoip.service.renderer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.RendererCommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurfaceScreenRendererTest {

    @Test
    public void rotatedFrameSizeIsReportedAndTheViewFitsItsAspectRatio() {
        SurfaceScreenRenderer renderer = new SurfaceScreenRenderer(RuntimeEnvironment.getApplication());
        List<Integer> reported = new ArrayList<>();
        renderer.init(null, new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                // Appends the three arguments in call order, so one list comparison checks both
                // the values and that exactly one report arrived.
                reported.addAll(Arrays.asList(videoWidth, videoHeight, rotation));
            }
        });
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        // 640x480 turned by 90 degrees is a 480x640 portrait frame.
        renderer.onFrameResolutionChanged(640, 480, 90);
        // An AT_MOST spec of 1000 both ways: the rotated 480x640 frame has a 0.75 width-to-height
        // ratio, so filling the 1000 height gives a width of 0.75 × 1000 = 750.
        int atMost1000 = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        renderer.measure(atMost1000, atMost1000);

        // The listener sees the frame as sent (640x480) plus the rotation, not the swapped
        // portrait size used for measuring.
        assertEquals(Arrays.asList(640, 480, 90), reported);
        assertEquals(750, renderer.getMeasuredWidth());
        assertEquals(1000, renderer.getMeasuredHeight());
    }

    @Test
    public void withTheHardwareScalerAFrameWiderThanTheViewIsScaledDownToTheViewsWidth() {
        SurfaceScreenRenderer renderer = new SurfaceScreenRenderer(RuntimeEnvironment.getApplication());
        // Adding the view to a parent with explicit params gives it layout params; without them
        // getLayoutParams would be null and the assertions below would fail.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(renderer, new FrameLayout.LayoutParams(640, 360));
        renderer.init(null, null);
        // Laying out fixes the view's width at 640, which is the width the scaler compares the
        // 1280-wide frame against.
        renderer.layout(0, 0, 640, 360);
        renderer.setEnableHardwareScaler(true);

        // A 1280x720 frame in a 640-wide view gets a buffer of half its size.
        renderer.onFrameResolutionChanged(1280, 720, 0);

        assertEquals(640, renderer.getLayoutParams().width);
        assertEquals(360, renderer.getLayoutParams().height);
    }
}
