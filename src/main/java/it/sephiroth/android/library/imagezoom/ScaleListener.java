package it.sephiroth.android.library.imagezoom;

import android.view.ScaleGestureDetector;

/**
 * Pinch listener that scales imageView.currentScaleFactor by the gesture factor.
 */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    ScaleListener(final ImageViewTouch imageViewTouch) {
        super();
        imageView = imageViewTouch;
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
        // The result is clamped between 90% of imageView.minZoom and imageView.getMaxZoom(), and
        // the clamped value becomes the new imageView.currentScaleFactor.
        float newScale = imageView.currentScaleFactor * scaleGestureDetector.getScaleFactor();
        newScale = Math.min(imageView.getMaxZoom(), Math.max(newScale, imageView.minZoom * 0.9F));
        imageView.zoomTo(newScale, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        imageView.currentScaleFactor = newScale;
        imageView.doubleTapDirection = 1;
        imageView.invalidate();
        // Returning true makes the detector measure the next factor from this event, so each
        // factor applies only to the latest step.
        return true;
    }

    private ImageViewTouch imageView;
}
