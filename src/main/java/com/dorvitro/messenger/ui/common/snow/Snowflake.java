/*
 * Models one falling circle with a position, a heading angle, a per-frame step length (swing) and
 * a radius. draw first calls update to advance and possibly recycle the flake, then paints it. A
 * flake leaving the bounds is moved just above the top edge at a random x, with a fresh
 * near-vertical heading.
 */
package com.dorvitro.messenger.ui.common.snow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * Draws a simple snowflake as falling down slowly.
 */

public class Snowflake {
    private final RandomUtil random;
    private final Point position;
    private float angle;
    private final float swing, radius;
    private final Paint paint;

    /**
     * Creates a new snowflake, with a random size, angle, and position.
     *
     * @param w bounds width
     * @param h bounds height
     * @param paint paint used to draw with
     * @return new snowflake
     */
    public static Snowflake create(int w, int h, Paint paint) {
        RandomUtil random = new RandomUtil();
        int x = random.nextInt(w);
        int y = random.nextInt(h);
        Point position = new Point(x, y);

        // nextFloat(25)/25 is in [0, 1), so the angle lies in [π/2 − 0.05, π/2 + 0.05), which
        // points almost straight down on a canvas. For example, a draw of 12.5 gives exactly π/2,
        // a purely vertical step.
        float angle = random.nextFloat(25)/25.0f * 0.1f + (float)(Math.PI/2.0) - .05f;
        // swing is the pixel distance moved per frame, from 2 up to 4. radius runs from 7 up to 20
        // pixels.
        float swing = random.nextFloatInRange(2,4);
        float radius = random.nextFloatInRange(7,20);

        return new Snowflake(random, position, angle, swing, radius, paint);
    }

    Snowflake(RandomUtil random, Point position, float angle, float swing, float radius, Paint paint) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.swing = swing;
        this.radius = radius;

        this.paint = paint;
    }

    private void update(int w, int h) {
        double x = position.x + swing * Math.cos(angle);
        double y = position.y + swing * Math.sin(angle);
        // The heading drifts by up to ±0.0025 radians each frame, which makes the fall wobble
        // slowly.
        angle += random.nextFloatInRange(-25,25)/10000.0f;

        // The int cast truncates toward zero, so fractional movement is dropped. For example, x =
        // 100 moved by 0.15 stays at 100.
        position.set((int)x, (int)y);

        // reset
        if (!isInside(w, h)) {
            reset(w);
        }
    }

    private boolean isInside(int w, int h) {
        int x = position.x;
        int y = position.y;
        // The flake counts as inside while its circle fits horizontally and has not fully passed
        // the bottom edge. The top test allows the start position that reset assigns.
        if ((x >= -radius - 1) && (x + radius <= w) && (y >= -radius - 1) && (y - radius < h)) {
            return true;
        }
        return false;
    }

    /**
     * Random horizontal location on screen
     */
    private void reset(int w) {
        position.x = random.nextInt(w);
        // Placing the flake at -radius - 1 starts it just above the view. For example, radius 7.5
        // gives -8, which still passes the top test in isInside.
        position.y = (int)(-radius - 1);
        angle = random.nextFloat(25)/25.0f * 0.1f + (float)(Math.PI/2.0) - .05f;
    }

    public void draw(Canvas c) {
        update(c.getWidth(), c.getHeight());
        c.drawCircle(position.x, position.y, radius, paint);
    }
}
