package com.garmelin.snowglobe.touch;

import android.view.View;

/**
 * Accepts touch events and passes them on with pointer slots instead of pointer ids.
 */
public interface TouchEventSink extends View.OnTouchListener {

    /**
     * Must be called before the first touch event arrives.
     */
    public void setListener(TouchCallback listener);
}
