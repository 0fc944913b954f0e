package it.sephiroth.android.library.imagezoom;

import android.view.ScaleGestureDetector;

/**
 * Pinch listener that scales a.b by the gesture factor.
 */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    ScaleListener(final ImageViewTouch imageViewTouch) {
        super();
        a = imageViewTouch;
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
        scaleGestureDetector.getCurrentSpan();
        scaleGestureDetector.getPreviousSpan();
        // The result is clamped between 90% of a.f and a.e(), and the clamped value becomes the
        // new a.b.
        float newScale = a.b * scaleGestureDetector.getScaleFactor();
        newScale = Math.min(a.e(), Math.max(newScale, a.f * 0.9F));
        a.a(newScale, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        a.b = Math.min(a.e(), Math.max(newScale, a.f * 0.9F));
        a.c = 1;
        a.invalidate();
        return true;
    }

    private ImageViewTouch a;
}
