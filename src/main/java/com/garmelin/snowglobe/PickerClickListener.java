/*
 * Reopens the image picker from the selection screen's second button, through launchPicker's guard
 * against a pending picker.
 */
package com.garmelin.snowglobe;

import android.view.View;

final class PickerClickListener implements View.OnClickListener
{
	PickerClickListener(final ImageSelectionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)
	{
		this.activity.launchPicker();
	}

	private ImageSelectionActivity activity;
}
