/*
 * Replacement for the zoom view library's ImageViewTouch, which is not served in the form this app
 * calls: only the members that MaskedImageView and this package's listeners (ScaleListener, GestureListener) use, written
 * from those callers. Pinches go to the ScaleGestureDetector scaleDetector, taps, scrolls and
 * flings to a GestureDetector.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ImageViewTouch extends ImageViewTouchBase {

    protected final ScaleGestureDetector scaleDetector;

    /**
     * The current scale factor of the gestures.
     */
    protected float currentScaleFactor = 1.0f;

    /**
     * Double-tap direction: 1 zooms in, -1 goes back to the floor.
     */
    protected int doubleTapDirection = 1;

    /**
     * Zoom floor.
     */
    protected float minZoom = 1.0f;

    private final GestureDetector gestureDetector;

    public ImageViewTouch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        gestureDetector = new GestureDetector(context, new GestureListener(this));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            currentScaleFactor = getScale();
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * The next double-tap target: twice the zoom until max, then back to the floor.
     */
    protected float nextDoubleTapScale(final float scale, final float max) {
        if (doubleTapDirection == 1) {
            if (scale * 2.0f < max) {
                return scale * 2.0f;
            }
            doubleTapDirection = -1;
            return max;
        }
        doubleTapDirection = 1;
        return minZoom;
    }

    /**
     * Scrolls by (dx, dy).
     */
    protected void scrollImageBy(final float dx, final float dy) {
        panBy(dx, dy);
    }

    /**
     * Scrolls by (dx, dy) over 300 ms.
     */
    protected void flingImageBy(final float dx, final float dy) {
        handler.post(new ScrollAnimation(this, System.currentTimeMillis(), dx, dy));
    }

    /**
     * Brings the zoom within the floor and the ceiling.
     */
    protected void limitZoom() {
        final float zoom = Math.min(maxZoom, Math.max(minZoom, getScale()));
        if (zoom != getScale()) {
            zoomTo(zoom, getWidth() / 2.0f, getHeight() / 2.0f);
        }
    }
}
