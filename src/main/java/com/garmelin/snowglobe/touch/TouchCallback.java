package com.garmelin.snowglobe.touch;

/**
 * Callback for notifying engine about touch events with such pointer index that
 * engine can understand. Some kind of a driver between engine and framework.
 */
public interface TouchCallback {

    /**
     * pointerIndex is a slot number from 0 to 3, stable for the life of one touch, not the
     * platform pointer id.
     */
    public void onTouchStarted(int pointerIndex, float x, float y);

    public void onTouchStopped(int pointerIndex, float x, float y);

    public void onTouchMoved(int pointerIndex, float x, float y);

    public void onTouchCancelled(int pointerIndex, float x, float y);
}
