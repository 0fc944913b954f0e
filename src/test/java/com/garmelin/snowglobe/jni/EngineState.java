package com.garmelin.snowglobe.jni;

/**
 * What reached the engine stand-in (stubs/native), read from its library.
 */
public final class EngineState {

    /**
     * Indexes into the array read() returns. Entries 2 and 10 have no name here.
     */
    public static final int THEME = 0, WIDTH = 1, FRAMES = 3, IMAGE_WIDTH = 4, IMAGE_HEIGHT = 5, SENSOR_X = 6,
            SENSOR_Y = 7, SENSOR_Z = 8, TRACKBALL_X = 9, TOUCH_SLOT = 11, TOUCH_X = 12, TOUCH_Y = 13;

    static {
        System.loadLibrary("snowglobe-engine");
    }

    public static native float[] read();
}
