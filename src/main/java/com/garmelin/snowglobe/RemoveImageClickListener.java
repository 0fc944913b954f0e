/*
 * Removes the user image from the stored preferences and from the renderer, then refreshes the
 * remove button so its enabled state matches the preference.
 */
package com.garmelin.snowglobe;

import android.view.View;

final class RemoveImageClickListener implements View.OnClickListener
{
	RemoveImageClickListener(final SnowglobeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)
	{
		this.activity.selectedImage.clearUserImage();
		this.activity.renderer.removeUserImage();
		this.activity.updateRemoveButton();
	}

	private SnowglobeActivity activity;
}
