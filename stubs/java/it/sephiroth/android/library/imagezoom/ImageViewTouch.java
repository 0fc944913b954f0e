/*
 * Replacement for the zoom view library's ImageViewTouch, which is not served in the form this app
 * calls: only the members that MaskedImageView and this package's listeners (ScaleListener, GestureListener) use, written
 * from those callers. Pinches go to the ScaleGestureDetector a, taps, scrolls and flings to a
 * GestureDetector.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ImageViewTouch extends ImageViewTouchBase {

    protected final ScaleGestureDetector a;

    /**
     * The current scale factor of the gestures.
     */
    protected float b = 1.0f;

    /**
     * Double-tap direction: 1 zooms in, -1 goes back to the floor.
     */
    protected int c = 1;

    /**
     * Zoom floor.
     */
    protected float f = 1.0f;

    private final GestureDetector gestureDetector;

    public ImageViewTouch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        a = new ScaleGestureDetector(context, new ScaleListener(this));
        gestureDetector = new GestureDetector(context, new GestureListener(this));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            b = g();
        }
        a.onTouchEvent(event);
        if (!a.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * The next double-tap target: twice the zoom until max, then back to the floor.
     */
    protected float a(final float scale, final float max) {
        if (c == 1) {
            if (scale * 2.0f < max) {
                return scale * 2.0f;
            }
            c = -1;
            return max;
        }
        c = 1;
        return f;
    }

    /**
     * Scrolls by (dx, dy).
     */
    protected void b(final float dx, final float dy) {
        c(dx, dy);
    }

    /**
     * Scrolls by (dx, dy) over 300 ms.
     */
    protected void d(final float dx, final float dy) {
        d.post(new ScrollAnimation(this, System.currentTimeMillis(), dx, dy));
    }

    /**
     * Brings the zoom within the floor and the ceiling.
     */
    protected void i() {
        final float zoom = Math.min(e, Math.max(f, g()));
        if (zoom != g()) {
            a(zoom, getWidth() / 2.0f, getHeight() / 2.0f);
        }
    }
}
