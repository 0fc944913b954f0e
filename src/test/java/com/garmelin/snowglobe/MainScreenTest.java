/*
 * Robolectric tests of the main screen that read the engine's recorded state after each step.
 * Until the surface is sized, touches are held back and the splash stays up; after sizing, the
 * tests drive touches, sensors, the trackball, buttons and lifecycle calls. Themes and the chosen
 * picture are traced across pause, recreation, finishing and fresh starts.
 */
package com.garmelin.snowglobe;

import static android.os.Looper.getMainLooper;
import static com.garmelin.snowglobe.Screens.engine;
import static com.garmelin.snowglobe.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.hardware.Sensor;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.garmelin.snowglobe.image.UserImagePrefs;
import com.garmelin.snowglobe.jni.EngineState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Moves the paused main looper's clock forward, running every task posted for up to that many
     * milliseconds.
     */
    private static void idle(final int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean removeEnabled(final SnowglobeActivity activity) {
        return activity.findViewById(R.id.remove_image_button).isEnabled();
    }

    @Test
    public void startShowsTheSplashUntilSizedAndAtLeastASecond() {
        final ActivityController<SnowglobeActivity> controller = Screens.startMain();
        final SnowglobeActivity activity = controller.get();
        assertFalse(removeEnabled(activity));
        Screens.surfaceReady(activity);
        // One second after sizing the splash is still up: it keeps a minimum time and does not
        // vanish the moment the surface is ready.
        idle(1000);
        assertEquals(View.VISIBLE, activity.splashLogo.getVisibility());
        idle(2000);
        assertEquals(View.GONE, activity.splashLogo.getVisibility());

        // A recreated screen does not show the splash again.
        controller.recreate();
        assertEquals(View.GONE, controller.get().splashLogo.getVisibility());
    }

    @Test
    public void startClearsStaleFilesKeepsThePictureAndHidesALateSplashAtOnce() throws Exception {
        final File picture = Screens.png("picture.png", 30, 20, Color.BLUE);
        final File dir = picture.getParentFile();
        final File stale = new File(dir, "stale.png");
        final File noMedia = new File(dir, ".nomedia");
        // The .nomedia marker may already be in the picture folder; either way both files must
        // exist before the start.
        assertTrue(stale.createNewFile() && (noMedia.exists() || noMedia.createNewFile()));
        new UserImagePrefs(RuntimeEnvironment.getApplication()).setUserImagePath(picture.getAbsolutePath());

        final SnowglobeActivity activity = Screens.startMain().get();
        assertFalse(stale.exists());
        assertTrue(picture.exists());
        assertTrue(noMedia.exists());
        assertTrue(removeEnabled(activity));

        idle(2000);
        assertEquals(View.VISIBLE, activity.splashLogo.getVisibility());
        // The splash outlasted two seconds while the surface was unsized, and goes at once on
        // sizing because its minimum time has already passed.
        Screens.surfaceReady(activity);
        assertEquals(View.GONE, activity.splashLogo.getVisibility());
        // A 30 by 20 picture reaches the engine 32 wide, and 32 high in the remove test below.
        assertEquals(32, engine(EngineState.IMAGE_WIDTH), 0);
    }

    @Test
    public void globeTakesTouchesInStableSlotsRotatedSensorsAndTrackballOnceSized() {
        final ActivityController<SnowglobeActivity> controller = Screens.startMain();
        final SnowglobeActivity activity = controller.get();
        final View surface = activity.findViewById(R.id.gl_surface);
        // The touch helper places each pointer at ten times its id, so id 5 would read 50; touches
        // before sizing must not reach the engine.
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 5));
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 5));
        assertNotEquals(50, engine(EngineState.TOUCH_X), 0);

        // The display is turned a quarter before sizing; the accelerometer values below are mapped
        // by this rotation.
        shadowOf(activity.getSystemService(WindowManager.class).getDefaultDisplay())
                .setRotation(Surface.ROTATION_90);
        Screens.surfaceReady(activity);
        activity.renderer.onDrawFrame(null);
        assertEquals(1, engine(EngineState.FRAMES), 0);

        // Id 7 takes slot 0 and id 8 slot 1; lifting id 7 reports slot 0 at x 70, and id 8 moving
        // still reports slot 1 at x 80, so a finger keeps its slot when others leave.
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 7));
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 1, 7, 8));
        assertEquals(1, engine(EngineState.TOUCH_SLOT), 0);
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 7, 8));
        assertEquals(0, engine(EngineState.TOUCH_SLOT), 0);
        assertEquals(70, engine(EngineState.TOUCH_X), 0);
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 8));
        assertEquals(1, engine(EngineState.TOUCH_SLOT), 0);
        assertEquals(80, engine(EngineState.TOUCH_X), 0);
        // ids 9, 10, 11 take slots 0, 2, 3; a fifth finger (12) gets none
        for (final int[] ids : new int[][] { { 8, 9 }, { 8, 9, 10 }, { 8, 9, 10, 11 }, { 8, 9, 10, 11, 12 } }) {
            surface.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, ids.length - 1, ids));
        }
        // The last engine update is id 11 in slot 3 at x 110; the fifth finger changed nothing.
        assertEquals(3, engine(EngineState.TOUCH_SLOT), 0);
        assertEquals(110, engine(EngineState.TOUCH_X), 0);

        final Sensor accelerometer = Screens.sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(Screens.sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
        // Raw (1, 2, 3) under a quarter turn reaches the engine as x = -2, y = 1, z = 3: x takes
        // minus the raw y and y takes the raw x.
        assertEquals(-2, engine(EngineState.SENSOR_X), 0);
        assertEquals(1, engine(EngineState.SENSOR_Y), 0);
        assertEquals(3, engine(EngineState.SENSOR_Z), 0);

        assertTrue(activity.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 4, 5, 0)));
        assertEquals(4, engine(EngineState.TRACKBALL_X), 0);

        // Pausing removes the sensor listener and resuming adds exactly one back, so listeners
        // never pile up.
        controller.pause();
        assertTrue(shadowOf(Screens.sensors()).getListeners().isEmpty());
        controller.resume();
        assertEquals(1, shadowOf(Screens.sensors()).getListeners().size());
    }

    @Test
    public void themesChangeAndTheLastOneIsRestoredOnTheNextStart() throws InterruptedException {
        final ActivityController<SnowglobeActivity> controller = Screens.startMain();
        final SnowglobeActivity activity = controller.get();
        Screens.surfaceReady(activity);
        activity.findViewById(R.id.next_theme_button).performClick();
        activity.findViewById(R.id.next_theme_button).performClick();
        activity.findViewById(R.id.prev_theme_button).performClick();
        // Starting from theme 0, next, next and previous give 1, 2 and then 1.
        assertEquals(1, activity.renderer.getTheme());

        controller.pause().resume();
        Screens.surfaceReady(activity);
        assertEquals(1, activity.renderer.getTheme());
        // A second main screen started now also sets theme 1 in the engine, so the choice is kept
        // outside the renderer.
        Screens.surfaceReady(Screens.startMain().get());
        assertEquals(1, engine(EngineState.THEME), 0);

        activity.finish();
        controller.pause();
        final CountDownLatch released = new CountDownLatch(1);
        ((GLSurfaceView) activity.findViewById(R.id.gl_surface)).queueEvent(released::countDown);
        assertTrue(released.await(10, TimeUnit.SECONDS));
        assertEquals(0, engine(EngineState.THEME), 0);

        final SnowglobeActivity next = Screens.startMain().get();
        Screens.surfaceReady(next);
        assertEquals(1, next.renderer.getTheme());
    }

    @Test
    public void removeClearsThePictureEverywhereAndDisablesItself() throws Exception {
        final File picture = Screens.png("picture.png", 30, 20, Color.BLUE);
        final UserImagePrefs prefs = new UserImagePrefs(RuntimeEnvironment.getApplication());
        prefs.setUserImagePath(picture.getAbsolutePath());
        final SnowglobeActivity activity = Screens.startMain().get();
        Screens.surfaceReady(activity);
        assertEquals(32, engine(EngineState.IMAGE_HEIGHT), 0);

        activity.findViewById(R.id.remove_image_button).performClick();
        assertNull(prefs.getUserImagePath());
        assertEquals(0, engine(EngineState.IMAGE_WIDTH), 0);
        assertFalse(removeEnabled(activity));
    }
}
