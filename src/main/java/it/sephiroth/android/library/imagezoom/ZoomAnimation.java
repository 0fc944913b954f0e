/*
 * A Runnable that moves imageView linearly from oldScale to oldScale plus zoomDelta times
 * durationMs around a fixed focus point, reposting itself on imageView.handler until the duration
 * has elapsed.
 */
package it.sephiroth.android.library.imagezoom;

/**
 * Linear zoom: zoomDelta is the scale change per millisecond, so old 1, delta 0.005 and 200 ms end at 2.
 */
final class ZoomAnimation implements Runnable {

    ZoomAnimation(final ImageViewTouchBase imageView, final float durationMs, final long startTime, final float oldScale, final float zoomDelta, final float centerX, final float centerY) {
        this.imageView = imageView;
        this.durationMs = durationMs;
        this.startTime = startTime;
        this.oldScale = oldScale;
        this.zoomDelta = zoomDelta;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public final void run() {
        final long now = System.currentTimeMillis();
        // Clamping makes the last frame exactly durationMs milliseconds.
        final float currentMs = Math.min(durationMs, now - startTime);
        // Each frame sets an absolute scale rather than a step, so late frames catch up without
        // drift: at 100 of 200 ms, with an old scale of 1 and a delta of 0.005, the scale is 1.5.
        final float newScale = oldScale + zoomDelta * currentMs;
        imageView.zoomTo(newScale, centerX, centerY);
        // The same instance is reposted until a frame lands on durationMs.
        if (currentMs < durationMs)
            imageView.handler.post(this);
    }

    private ImageViewTouchBase imageView;
    private final float durationMs;
    private final long startTime;
    private final float oldScale;
    private final float zoomDelta;
    /**
     * The focus point is passed unchanged to every zoomTo call.
     */
    private final float centerX;
    private final float centerY;
}
