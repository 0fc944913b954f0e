/*
 * Relays each touch callback unchanged to the renderer's native engine, with the slot index chosen
 * by the touch listener as the pointer index.
 */
package com.garmelin.snowglobe.render;

import com.garmelin.snowglobe.touch.TouchCallback;

final class EngineTouchCallback implements TouchCallback {

    private SnowglobeRenderer renderer;

    EngineTouchCallback(SnowglobeRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Just send new touches to the engine.
     */
    @Override
    public final void onTouchStarted(int pointerIndex, float x, float y) {
        // The engine drops the call unless its surface is created and sized and no release is
        // pending.
        renderer.engine.onTouchStarted(pointerIndex, x, y);
    }

    @Override
    public final void onTouchStopped(int pointerIndex, float x, float y) {
        renderer.engine.onTouchStopped(pointerIndex, x, y);
    }

    @Override
    public final void onTouchMoved(int pointerIndex, float x, float y) {
        renderer.engine.onTouchMoved(pointerIndex, x, y);
    }

    @Override
    public final void onTouchCancelled(int pointerIndex, float x, float y) {
        renderer.engine.onTouchCancelled(pointerIndex, x, y);
    }
}
