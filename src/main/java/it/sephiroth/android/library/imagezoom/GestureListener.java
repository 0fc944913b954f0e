package it.sephiroth.android.library.imagezoom;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {

	GestureListener(final ImageViewTouch imageViewTouch) {
		super();
		a = imageViewTouch;
	}

	@Override
	public final boolean onDoubleTap(final MotionEvent motionEvent) {
		final float scale = a.g();
		float targetScale = a.a(scale, a.e());

		// The target is clamped to between 0.9 and a.e() before it is stored in a.b.
		targetScale = Math.min(a.e(), Math.max(targetScale, 0.9F));
		a.b = targetScale;
		a.a(targetScale, motionEvent.getX(), motionEvent.getY(), 200.0F);
		a.invalidate();
		return super.onDoubleTap(motionEvent);
	}

	@Override
	public final boolean onFling(final MotionEvent motionEvent1, final MotionEvent motionEvent2, final float velocityX, final float velocityY) {
		// Multi-touch flings and flings while a.a.isInProgress() holds are ignored.
		if ((motionEvent1.getPointerCount() > 1) || (motionEvent2.getPointerCount() > 1)) {
			return false;
		}
		
		if (a.a.isInProgress()) {
			return false;
		}
		
		final float diffX = motionEvent2.getX() - motionEvent1.getX();
		final float diffY = motionEvent2.getY() - motionEvent1.getY();

		// Only flings faster than 800 on either axis move, and by half the drag distance.
		if ((Math.abs(velocityX) > 800.0F) || (Math.abs(velocityY) > 800.0F)) {
			a.d(diffX / 2.0F, diffY / 2.0F);
			a.invalidate();
		}

		return super.onFling(motionEvent1, motionEvent2, velocityX, velocityY);
	}

	@Override
	public final boolean onScroll(final MotionEvent motionEvent1, final MotionEvent motionEvent2, final float distanceX, final float distanceY) {
		if ((motionEvent1 != null) && (motionEvent2 != null)) {
			if ((motionEvent1.getPointerCount() > 1) || (motionEvent2.getPointerCount() > 1)) {
				return false;
			}
			
			if (a.a.isInProgress()) {
				return false;
			}
			
			// GestureDetector reports distance as previous minus current, so negating gives the
			// finger's movement.
			a.b(-distanceX, -distanceY);
			a.invalidate();
			return super.onScroll(motionEvent1, motionEvent2, distanceX, distanceY);
		}

		return false;
	}

	private ImageViewTouch a;
}
