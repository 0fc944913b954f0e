package it.sephiroth.android.library.imagezoom;

import it.sephiroth.android.library.imagezoom.easing.Cubic;

/**
 * Reposts itself for 300 ms; c.c gets only the change since the previous frame.
 */
final class ScrollAnimation implements Runnable {

    ScrollAnimation(final ImageViewTouchBase imageView2, final long startTime2, final float targetX2, final float targetY2) {
        c = imageView2;
        d = 300.0f;
        e = startTime2;
        f = targetX2;
        g = targetY2;
        a_3 = 0.0f;
        b = 0.0f;
    }

    @Override
    public final void run() {
        final long now = System.currentTimeMillis();
        // Clamping lets the last frame land exactly on d and stop.
        final float currentMs = Math.min(d, (float) (now - e));
        float newX = Cubic.a(currentMs, f, d);
        float newY = Cubic.a(currentMs, g,	d);
        c.c(newX - a_3, newY - b);
        a_3 = newX;
        b = newY;
        if (currentMs < d)
            c.d.post(this);
    }

    private ImageViewTouchBase c;
    private final float d;
    private final long e;
    private final float f;
    private final float g;
    private float a_3;
    private float b;
}
