package it.sephiroth.android.library.imagezoom;

/**
 * Linear zoom: e is the scale change per millisecond, so old 1, delta 0.005 and 200 ms end at 2.
 */
final class ZoomAnimation implements Runnable {

    ZoomAnimation(final ImageViewTouchBase imageView, final float durationMs, final long startTime, final float oldScale, final float zoomDelta, final float oldX, final float oldY) {
        a = imageView;
        b = durationMs;
        c = startTime;
        d = oldScale;
        e = zoomDelta;
        f = oldX;
        g = oldY;
    }

    @Override
    public final void run() {
        final long now = System.currentTimeMillis();
        // Clamping makes the last frame exactly b milliseconds.
        final float currentMs = Math.min(b, (float) (now - c));
        final float newScale = d + e * currentMs;
        a.a(newScale, f, g);
        if (currentMs < b)
            a.d.post(this);
    }

    private ImageViewTouchBase a;
    private final float b;
    private final long c;
    private final float d;
    private final float e;
    private final float f;
    private final float g;
}
