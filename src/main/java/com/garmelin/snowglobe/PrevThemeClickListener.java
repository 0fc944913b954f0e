/*
 * Steps the renderer back to the previous theme on click; SnowglobeActivity saves the resulting
 * index on pause.
 */
package com.garmelin.snowglobe;

import android.view.View;

final class PrevThemeClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(final View v)
	{
		this.activity.renderer.prevTheme();
	}

	PrevThemeClickListener(final SnowglobeActivity activity)
	{
		this.activity = activity;
	}

	private SnowglobeActivity activity;
}
