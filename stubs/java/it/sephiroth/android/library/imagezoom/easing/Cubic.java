/*
 * Replacement for the zoom view library's easing, which is not served in the form this app calls:
 * written from its one caller, ScrollAnimation.
 */
package it.sephiroth.android.library.imagezoom.easing;

public final class Cubic {

    /**
     * Cubic ease-out from 0 to c over d milliseconds; exactly c at t == d.
     */
    public static float easeOut(final float t, final float c, final float d) {
        final float x = t / d - 1.0f;
        return c * (x * x * x + 1.0f);
    }
}
