package com.garmelin.snowglobe.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Dims its background with a MULTIPLY color filter while pressed or disabled.
 */
public class ShadowButton extends Button {

	/**
	 * Constructor used when the button is inflated from an XML layout.
	 * 
	 * @param context The context where the button is to be shown.
	 * @param attributeSet The set of XML attributes defined for this button.
	 */
	public ShadowButton(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		initTints();
	}

	/**
	 * Constructor used when the button is inflated with a default style.
	 * 
	 * @param context The context where the button is to be shown.
	 * @param attributeSet The set of XML attributes defined for this button.
	 * @param defaultStyle The style to be applied to the button.
	 */
	public ShadowButton(final Context context, final AttributeSet attributeSet,
			final int defaultStyle) {
		super(context, attributeSet, defaultStyle);
		initTints();
	}

	private void initTints() {
		// Same light grey, but the disabled tint has lower alpha, 0x90 against 0xF0, so it fades
		// the button more.
		pressedTint = 0xF0DEDEDE;
		disabledTint = 0x90DEDEDE;
	}

	/**
	 * Multiplies the given tint color into the button background, used to
	 * dim the button while pressed or disabled.
	 */
	private void applyTint(final int tintColor) {
		// Assumes a background drawable is set.
		final Drawable background = getBackground();
		background.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		invalidate();
	}

	/**
	 * Removes the color filter from the button background.
	 */
	private void clearTint() {
		getBackground().setColorFilter(null);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
	    if (isEnabled()) {
	    	final int action = event.getAction();
			// The tint holds through DOWN and MOVE; UP, CANCEL and any other action clear it.
			if ((action == MotionEvent.ACTION_DOWN)
					|| (action == MotionEvent.ACTION_MOVE)) {
				applyTint(pressedTint);
			} else {
				clearTint();
			}
		} else {
			applyTint(disabledTint);
		}

		// Tinting never consumes the event; the base Button still handles clicks.
		return super.onTouchEvent(event);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		
		if (!enabled) {
			applyTint(disabledTint);
		} else {
		    clearTint();
		}
	}

	private int pressedTint;
	private int disabledTint;
}
