/*
 * Turns double taps, flings and drags into zoom and pan calls on the ImageViewTouch it is built
 * with. A double tap picks the next scale from the view and animates to it. Flings and scrolls
 * move the image, but they are ignored while more than one finger is down or the view's scale
 * detector is in the middle of a pinch.
 */
package it.sephiroth.android.library.imagezoom;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {

	GestureListener(final ImageViewTouch imageViewTouch) {
		super();
		imageView = imageViewTouch;
	}

	@Override
	public final boolean onDoubleTap(final MotionEvent motionEvent) {
		final float scale = imageView.getScale();
		float targetScale = imageView.nextDoubleTapScale(scale, imageView.getMaxZoom());

		// The target is clamped to between 0.9 and imageView.getMaxZoom() before it is stored in
		// imageView.currentScaleFactor.
		targetScale = Math.min(imageView.getMaxZoom(), Math.max(targetScale, 0.9F));
		// With maxZoom 4, a target of 5 becomes 4 and 0.5 becomes 0.9; currentScaleFactor is set
		// first because pinch scaling multiplies from it.
		imageView.currentScaleFactor = targetScale;
		// The zoom is animated over 200 ms around the tap point.
		imageView.zoomTo(targetScale, motionEvent.getX(), motionEvent.getY(), 200.0F);
		imageView.invalidate();
		return super.onDoubleTap(motionEvent);
	}

	@Override
	public final boolean onFling(final MotionEvent motionEvent1, final MotionEvent motionEvent2, final float velocityX, final float velocityY) {
		// Multi-touch flings and flings during a pinch are ignored.
		if ((motionEvent1.getPointerCount() > 1) || (motionEvent2.getPointerCount() > 1)) {
			return false;
		}
		
		if (imageView.scaleDetector.isInProgress()) {
			return false;
		}
		
		// The distance between the two events, not the velocity, sets how far the image moves.
		final float diffX = motionEvent2.getX() - motionEvent1.getX();
		final float diffY = motionEvent2.getY() - motionEvent1.getY();

		// Either axis above 800 px/s counts as a fling, which moves the image by half the drag, so
		// a 300 px horizontal drag flings it 150 px.
		if ((Math.abs(velocityX) > 800.0F) || (Math.abs(velocityY) > 800.0F)) {
			imageView.flingImageBy(diffX / 2.0F, diffY / 2.0F);
			imageView.invalidate();
		}

		return super.onFling(motionEvent1, motionEvent2, velocityX, velocityY);
	}

	@Override
	public final boolean onScroll(final MotionEvent motionEvent1, final MotionEvent motionEvent2, final float distanceX, final float distanceY) {
		// Null events return false without scrolling.
		if ((motionEvent1 != null) && (motionEvent2 != null)) {
			if ((motionEvent1.getPointerCount() > 1) || (motionEvent2.getPointerCount() > 1)) {
				return false;
			}
			
			if (imageView.scaleDetector.isInProgress()) {
				return false;
			}
			
			// GestureDetector reports distance as previous minus current position, so it is
			// negated to move the image with the finger.
			imageView.scrollImageBy(-distanceX, -distanceY);
			imageView.invalidate();
			return super.onScroll(motionEvent1, motionEvent2, distanceX, distanceY);
		}

		return false;
	}

	/**
	 * The view whose zoom, scale detector and scroll methods this listener drives.
	 */
	private ImageViewTouch imageView;
}
