/*
 * The app's start, not a test: runs SnowglobeActivity in Robolectric as Android would, on a device
 * with an accelerometer, with the application from the manifest and the engine stand-in from the
 * build. Robolectric runs no GL, so a thread plays the GL thread's part on the activity's own
 * renderer (surface created, sized, a few frames); the main looper then runs until the splash is
 * gone. Run it with the README's start command.
 */
package com.garmelin.snowglobe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartSnowglobe {

    @Test
    public void start() throws InterruptedException {
        final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registered before the activity is built, so the activity finds an accelerometer when it
        // looks.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        final SnowglobeActivity activity = Robolectric.buildActivity(SnowglobeActivity.class).setup().get();
        final View surface = activity.findViewById(R.id.gl_surface);
        // Renderer callbacks run off the main thread, as on a device, so any work they post back
        // has to cross threads.
        final Thread glThread = new Thread(() -> {
            activity.renderer.onSurfaceCreated(null, null);
            // The size comes from the laid-out view, so the renderer sees the size of the screen.
            activity.renderer.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
            for (int frame = 0; frame < 3; frame++) {
                activity.renderer.onDrawFrame(null);
            }
        }, "GLThread");
        glThread.start();
        // Joined first, so everything the renderer posted is queued before the main looper runs.
        glThread.join();
        // Three seconds of looper time covers the splash's minimum showing time after sizing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        System.out.println("Snowglobe: the main screen is up (" + activity.getClass().getSimpleName() + ", "
                + activity.getApplication().getClass().getSimpleName() + ")");
        System.out.println("  globe surface: " + surface.getWidth() + "x" + surface.getHeight() + ", engine theme "
                + activity.renderer.getTheme());
        System.out.println("  splash logo: " + (activity.splashLogo.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        // Every button on the main screen, in layout order.
        for (final int id : new int[] { R.id.prev_theme_button, R.id.pick_image_button, R.id.remove_image_button,
                R.id.next_theme_button, R.id.logo_button }) {
            final Button button = activity.findViewById(id);
            System.out.println("  button " + button.getText() + ": " + (button.isEnabled() ? "enabled" : "disabled"));
        }
    }
}
