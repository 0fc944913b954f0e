package com.garmelin.snowglobe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.garmelin.snowglobe.jni.EngineState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the main screen on a device with an accelerometer, and plays the GL thread's part.
 */
final class Screens {

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    static ActivityController<SnowglobeActivity> startMain() {
        // The sensor is added only when it is absent, so a second start in one test does not add
        // it twice.
        if (sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        // setup() runs the activity through create, start and resume before it returns.
        return Robolectric.buildActivity(SnowglobeActivity.class).setup();
    }

    static void surfaceReady(final SnowglobeActivity activity) {
        // No GL context exists here, so the GL and config arguments are null. The renderer sees a
        // 320 x 400 surface.
        activity.renderer.onSurfaceCreated(null, null);
        activity.renderer.onSurfaceChanged(null, 320, 400);
    }

    /**
     * The picture folder; it is made again for each test, as the app makes it once a process.
     */
    static File appDir() {
        final File dir = DowSnowglobeApp.getAppDir();
        dir.mkdirs();
        return dir;
    }

    static File png(final String name, final int width, final int height, final int color) throws IOException {
        final File file = new File(appDir(), name);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 0 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
        }
        return file;
    }

    /**
     * value is an index such as EngineState.WIDTH.
     */
    static float engine(final int value) {
        return EngineState.read()[value];
    }

    /**
     * An event whose pointers have the given ids, at (10 * id, 100); index is the acting pointer.
     */
    static MotionEvent touch(final int action, final int index, final int... ids) {
        final float[] xs = new float[ids.length];
        for (int i = 0; i < ids.length; i++) {
            xs[i] = 10 * ids[i];
        }
        // The pointer index goes into the action's upper bits. ACTION_POINTER_DOWN (5) with index
        // 1 gives 5 | 1 << 8 = 0x105, and ids {2, 5} are placed at x 20 and 50.
        return event(0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT, ids, xs, 100);
    }

    /**
     * An event at the given time whose pointers have the given ids, at the given x and y.
     */
    static MotionEvent event(final long time, final int action, final int[] ids, final float[] xs, final float y) {
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        // Down time equals event time. Meta and button state, device, edge flags, source and flags
        // are 0, and precision is 1. xs needs at least ids.length entries.
        return MotionEvent.obtain(time, time, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
