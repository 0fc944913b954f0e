/*
 * Feeds the saved settings to the renderer as its surface comes up. onSurfaceCreated applies the
 * stored theme index. onSurfaceChanged posts the splash-hide task to the UI thread and then sets
 * or removes the user image according to the preferences.
 */
package com.garmelin.snowglobe;

import com.garmelin.snowglobe.render.SnowglobeRenderer;
import com.garmelin.snowglobe.render.SurfaceListener;

final class RendererCallbacks implements SurfaceListener
{
	@Override
	public final void onSurfaceCreated(final SnowglobeRenderer surface)
	{
		surface.setTheme(this.activity.themeSettings.getThemeIndex());
	}

	@Override
	public final void onSurfaceChanged(final SnowglobeRenderer surface)
	{
		this.activity.runOnUiThread(this.activity.hideSplashTask);
		if (this.activity.selectedImage.hasUserImage())
		{
			surface.setUserImage(this.activity.selectedImage.getUserImagePath());
		}
		else
		{
			surface.removeUserImage();
		}
	}

	RendererCallbacks(final SnowglobeActivity activity)
	{
		this.activity = activity;
	}

	private SnowglobeActivity activity;
}
