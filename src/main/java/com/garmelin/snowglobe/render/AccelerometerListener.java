/*
 * Receives accelerometer readings and forwards them to the renderer's engine, first rotating the x
 * and y axes to match the current display rotation when sensor rotation is enabled on the
 * renderer.
 */
package com.garmelin.snowglobe.render;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

final class AccelerometerListener implements SensorEventListener {

    private SnowglobeRenderer renderer;

    AccelerometerListener(SnowglobeRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Without sensor rotation the raw values reach the engine; the engine itself drops them
        // until its surface is created and sized.
        if (renderer.sensorRotationEnabled) {
            // map sensor coordinates to the display's current rotation
            float[] sensor = event.values;
            // Remapping is written into event.values itself, so the engine call below reads the
            // rotated axes; z never changes. Example at ROTATION_90: readings (1, 2) become x =
            // -2, y = 1.
            if (renderer.getDisplayRotation() != Surface.ROTATION_0) {
                float x = sensor[0];
                float y = sensor[1];

                switch (renderer.getDisplayRotation()) {
                    case Surface.ROTATION_90:
                        // rotate counter-clockwise
                            x = -sensor[1];
                            y = sensor[0];
                        break;

                    case Surface.ROTATION_180:
                        // rotate 180 degree
                            x = -sensor[0];
                            y = -sensor[1];
                        break;

                    case Surface.ROTATION_270:
                        // rotate clockwise
                            x = sensor[1];
                            y = -sensor[0];
                        break;
                }
                // write back values
                sensor[0] = x;
                sensor[1] = y;
            }
        }
        // send accelerometer data to the engine
        renderer.engine.onSensorChanged(event.values[0], event.values[1], event.values[2]);
    }
}
