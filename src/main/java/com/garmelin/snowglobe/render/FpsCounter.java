/*
 * Counts frames and, about once a second, logs the rate at fine level.
 */
package com.garmelin.snowglobe.render;

import android.os.SystemClock;

import java.util.logging.Logger;

/**
 * Trivial fps-counter.
 */
public class FpsCounter {

    private static final Logger logger = Logger.getLogger(FpsCounter.class.getName());
    private final int intervalMillis = 1 * 1000;
    private long windowStartMillis;
    private int frameCount;

    public void countFrame() {
        frameCount++;

        // The first call only starts the window, counting that frame. Example: 61 frames over 1017
        // ms log 1000 × 61 / 1017 ≈ 60 fps, then the count resets.
        if (windowStartMillis == 0) {
            windowStartMillis = SystemClock.uptimeMillis();
        } else {
            long curMillis = SystemClock.uptimeMillis() - windowStartMillis;
            if (curMillis >= intervalMillis) {
                logger.fine("fps = " + 1000f * frameCount / curMillis);
                windowStartMillis = SystemClock.uptimeMillis();
                frameCount = 0;
            }
        }
    }
}
