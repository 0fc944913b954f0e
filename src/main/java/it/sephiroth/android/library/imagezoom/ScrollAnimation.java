/*
 * A Runnable that eases the view's pan toward a target offset over 300 ms, running one frame per
 * post to imageView.handler.
 */
package it.sephiroth.android.library.imagezoom;

import it.sephiroth.android.library.imagezoom.easing.Cubic;

/**
 * Reposts itself for 300 ms; imageView.panBy gets only the change since the previous frame.
 */
final class ScrollAnimation implements Runnable {

    ScrollAnimation(final ImageViewTouchBase imageView, final long startTime, final float targetX, final float targetY) {
        this.imageView = imageView;
        durationMs = 300.0f;
        this.startTime = startTime;
        this.targetX = targetX;
        this.targetY = targetY;
        // These hold the eased offsets already applied, so the first frame pans by the whole first
        // eased offset.
        lastX = 0.0f;
        lastY = 0.0f;
    }

    @Override
    public final void run() {
        final long now = System.currentTimeMillis();
        // Clamping lets the last frame land exactly on durationMs and stop.
        final float currentMs = Math.min(durationMs, now - startTime);
        // The eased value is cumulative, and only its change is passed on: if it returns 120 and
        // then 200, panBy receives 120 and then 80.
        float newX = Cubic.easeOut(currentMs, targetX, durationMs);
        float newY = Cubic.easeOut(currentMs, targetY,	durationMs);
        imageView.panBy(newX - lastX, newY - lastY);
        lastX = newX;
        lastY = newY;
        // Once a frame reaches durationMs the animation stops; otherwise the same instance is
        // posted again.
        if (currentMs < durationMs)
            imageView.handler.post(this);
    }

    private ImageViewTouchBase imageView;
    private final float durationMs;
    private final long startTime;
    /**
     * The total pan distance to cover in x and y by the end of the animation.
     */
    private final float targetX;
    private final float targetY;
    private float lastX;
    private float lastY;
}
