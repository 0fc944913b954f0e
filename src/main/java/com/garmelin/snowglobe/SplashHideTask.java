/*
 * Hides the splash logo with a slide animation once more than 1123 ms have passed since onCreate;
 * an earlier call reposts itself to run at about the 3000 ms mark. It does nothing once the logo
 * is hidden.
 */
package com.garmelin.snowglobe;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.AnimationUtils;

final class SplashHideTask implements Runnable
{
	private long elapsedSinceStart()
	{
		return SystemClock.uptimeMillis() - this.activity.startTime;
	}

	@Override
	public final void run()
	{
		if (this.activity.splashLogo.getVisibility() == View.VISIBLE)
		{
			if (elapsedSinceStart() > 1123)
			{
				this.activity.splashLogo.setVisibility(View.GONE);
				this.activity.splashLogo.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.slide_top));
			}
			else
			{
				// Example: called at 800 ms, it reposts with a 2200 ms delay, so the next run is
				// at about 3000 ms.
				this.activity.handler.postDelayed(this.activity.hideSplashTask, 3000 - elapsedSinceStart());
			}
		}
	}

	SplashHideTask(final SnowglobeActivity activity)
	{
		this.activity = activity;
	}

	private SnowglobeActivity activity;
}
