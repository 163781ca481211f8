/*
 * Random helpers over one static java.util.Random that all instances share, so creating many
 * instances does not create more generators.
 */
package com.dorvitro.messenger.ui.common.snow;

import java.util.Random;

/**
 * Shared Random instance
 */

public class RandomUtil {
    private static final Random RANDOM = new Random();

    /**
     * The bounds may come in either order: (4, 2) behaves like (2, 4) and gives a value from 2 up
     * to, but excluding, 4.
     */
    public float nextFloatInRange(float a, float b) {
        float min = Math.min(a, b);
        float max = Math.max(a, b);
        return min + nextFloat(max - min);
    }

    public float nextFloat(float v) {
        return RANDOM.nextFloat() * v;
    }

    public int nextInt(int n) {
        // A non-positive bound is treated as 1, so the result is 0 instead of the exception
        // Random.nextInt throws.
        return RANDOM.nextInt(n <= 0 ? 1 :n);
    }
}
