/*
 * Opens the image selection screen, first disabling the pick button so repeated taps can't open it
 * twice; SnowglobeActivity re-enables the button when the result returns.
 */
package com.garmelin.snowglobe;

import android.view.View;

final class PickImageButtonListener implements View.OnClickListener
{
	PickImageButtonListener(final SnowglobeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)
	{
		this.activity.pickImageButton.setEnabled(false);
		ImageSelectionActivity.start(this.activity);
	}

	private SnowglobeActivity activity;
}
