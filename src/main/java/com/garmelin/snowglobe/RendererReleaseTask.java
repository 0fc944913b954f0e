/*
 * Releases the renderer when run; SnowglobeActivity queues it on the GL thread only when the
 * activity is finishing.
 */
package com.garmelin.snowglobe;

final class RendererReleaseTask implements Runnable
{
	@Override
	public final void run()
	{
		this.activity.renderer.release();
	}

	RendererReleaseTask(final SnowglobeActivity activity)
	{
		this.activity = activity;
	}

	private SnowglobeActivity activity;
}
