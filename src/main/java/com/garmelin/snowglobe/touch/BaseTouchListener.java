/*
 * Holds the TouchCallback and consumes every touch, passing each event to handleTouchEvent, which
 * does nothing unless a subclass overrides it.
 */
package com.garmelin.snowglobe.touch;

import android.view.MotionEvent;
import android.view.View;

public abstract class BaseTouchListener implements TouchEventSink {

    protected TouchCallback listener;

    @Override
    public final void setListener(TouchCallback listener) {
        this.listener = listener;
    }

    protected void handleTouchEvent(MotionEvent event) {}

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        handleTouchEvent(event);
        // don't pass event further
        return true;
    }
}
