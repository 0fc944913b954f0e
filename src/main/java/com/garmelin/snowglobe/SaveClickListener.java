/*
 * Starts saving the cropped image when apply is clicked; ImageSelectionActivity.save ignores
 * clicks while a save is running.
 */
package com.garmelin.snowglobe;

import android.view.View;

final class SaveClickListener implements View.OnClickListener
{
	SaveClickListener(final ImageSelectionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)
	{
		this.activity.save();
	}

	private ImageSelectionActivity activity;
}
