package com.garmelin.snowglobe;

import android.view.View;

/**
 * Theme changes go through the renderer; the index is saved on pause.
 */
final class NextThemeClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(final View v)
	{
		this.activity.renderer.nextTheme();
	}

	NextThemeClickListener(final SnowglobeActivity activity)
	{
		this.activity = activity;
	}

	private SnowglobeActivity activity;
}
