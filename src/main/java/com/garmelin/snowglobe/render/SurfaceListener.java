/*
 * Notified after the renderer's engine has created or resized its surface.
 */
package com.garmelin.snowglobe.render;

public interface SurfaceListener {

    public void onSurfaceCreated(SnowglobeRenderer renderer);

    public void onSurfaceChanged(SnowglobeRenderer renderer);
}
