/*
 * Clicking the logo button opens a fixed web address in whichever activity handles viewing it,
 * started from the activity handed in at construction.
 */
package com.garmelin.snowglobe;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Logo button handler; opens the maker's web page.
 */
final class LogoClickListener implements View.OnClickListener
{
	LogoClickListener(final SnowglobeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)
	{
		this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.garmelin.example/"))); //$NON-NLS-1$
	}

	private SnowglobeActivity activity;
}
