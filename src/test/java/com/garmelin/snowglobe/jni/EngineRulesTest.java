/*
 * Tests the rules of SnowglobeEngineJNI and BitmapHelper. The engine tests move an engine through
 * creation, sizing, input and release, then check what reached the native side by reading slots of
 * EngineState.read(). The bitmap tests cover opening, saving, padding to powers of two and
 * clipping with a mask.
 */
package com.garmelin.snowglobe.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    /**
     * Reads the native record again on every call and returns the slot named by an EngineState
     * index.
     */
    private static float engine(final int value) {
        return EngineState.read()[value];
    }

    @Test
    public void themeIsTakenOnlyBetweenCreationAndFirstSizeAndAnsweredOnlyOnceSized() {
        final SnowglobeEngineJNI engine = new SnowglobeEngineJNI();
        // Starts from a released engine. A setTheme made before onSurfaceCreate is not recorded,
        // so THEME stays 0.
        engine.release();
        engine.setTheme(2);
        assertEquals(0, engine(EngineState.THEME), 0);
        engine.onSurfaceCreate();
        // Theme 3 is taken between creation and the first size, but getTheme still answers 0
        // because the surface has no size yet.
        engine.setTheme(3);
        assertEquals(0, engine.getTheme());
        engine.onSurfaceChange(200, 300);
        // Once sized, setTheme(1) is ignored and nextTheme moves the kept theme from 3 to 4.
        engine.setTheme(1);
        engine.nextTheme();
        assertEquals(4, engine.getTheme());
        assertEquals(200, engine(EngineState.WIDTH), 0);
    }

    @Test
    public void inputWaitsForACreatedAndSizedSurfaceAndRequestsStopAfterRelease() {
        final SnowglobeEngineJNI engine = new SnowglobeEngineJNI();
        engine.release();
        // The touch comes before creation, and the sensor and trackball input before sizing, so
        // all three slots stay 0.
        engine.onTouchStarted(1, 11, 12);
        engine.onSurfaceCreate();
        engine.onSensorChanged(new float[] { 5, 6, 7 });
        engine.onTrackballMoved(8, 9);
        assertEquals(0, engine(EngineState.TOUCH_X), 0);
        assertEquals(0, engine(EngineState.SENSOR_X), 0);
        assertEquals(0, engine(EngineState.TRACKBALL_X), 0);

        engine.onSurfaceChange(200, 300);
        engine.onTouchMoved(2, 21, 22);
        // The three-float overload of onSensorChanged fills SENSOR_X like the array form, and each
        // onDraw adds one to FRAMES.
        engine.onSensorChanged(5, 6, 7);
        engine.onDraw();
        assertEquals(21, engine(EngineState.TOUCH_X), 0);
        assertEquals(5, engine(EngineState.SENSOR_X), 0);
        assertEquals(1, engine(EngineState.FRAMES), 0);

        // After release every later call is dropped, and each checked slot, including FRAMES,
        // reads 0.
        engine.release();
        engine.onTouchStopped(3, 31, 32);
        engine.nextTheme();
        engine.setUserImage("pattern.png");
        engine.onDraw();
        assertEquals(0, engine(EngineState.TOUCH_X), 0);
        assertEquals(0, engine(EngineState.THEME), 0);
        assertEquals(0, engine(EngineState.IMAGE_WIDTH), 0);
        assertEquals(0, engine(EngineState.FRAMES), 0);
        assertEquals(0, engine.getTheme());
    }

    @Test
    public void openReadsAssetsBeforeFilesAsArgb8888() throws IOException {
        // Touches the application so that it exists before open looks among the assets.
        RuntimeEnvironment.getApplication();
        // A bare name is found among the assets: 64 pixels wide and returned as ARGB_8888.
        final Bitmap asset = BitmapHelper.open("pattern.png");
        assertEquals(64, asset.getWidth());
        assertEquals(Bitmap.Config.ARGB_8888, asset.getConfig());

        // An RGB_565 picture that is saved and reopened comes back as ARGB_8888.
        final Bitmap picture = Bitmap.createBitmap(3, 5, Bitmap.Config.RGB_565);
        final File file = File.createTempFile("picture", ".png");
        assertTrue(BitmapHelper.saveBitmap(picture, file.getAbsolutePath()));
        final Bitmap opened = BitmapHelper.open(file.getAbsolutePath());
        assertEquals(5, opened.getHeight());
        assertEquals(Bitmap.Config.ARGB_8888, opened.getConfig());
        // A missing file opens as null, and saving to a directory path returns false.
        assertNull(BitmapHelper.open(file.getAbsolutePath() + ".missing"));
        assertFalse(BitmapHelper.saveBitmap(picture, file.getParent()));
    }

    @Test
    public void sidesArePaddedToPowersOfTwoUpTo4096() {
        final Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // 300x200 pads to 512x256. The picture stays at the top left, so (299,199) is red and
        // (300,200) is transparent.
        final Bitmap padded = BitmapHelper.correctToPowerOf2Size(picture);
        assertEquals(512, padded.getWidth());
        assertEquals(256, padded.getHeight());
        assertEquals(Color.RED, padded.getPixel(299, 199));
        assertEquals(Color.TRANSPARENT, padded.getPixel(300, 200));

        final Bitmap square = Bitmap.createBitmap(64, 4096, Bitmap.Config.ARGB_8888);
        // Sides that are already powers of two give back the same bitmap, and a 4097 side gives
        // null.
        assertSame(square, BitmapHelper.correctToPowerOf2Size(square));
        assertNull(BitmapHelper.correctToPowerOf2Size(Bitmap.createBitmap(4097, 1, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void clipUsesTheMasksRedAsInvertedAlphaFromTheOffset() throws IOException {
        final Bitmap picture = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        picture.setPixels(new int[] { 0, 0, Color.BLUE, Color.GREEN, 0, 0, Color.RED, Color.BLUE }, 0, 4, 0, 0, 4, 2);
        final Bitmap mask = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        mask.setPixels(new int[] { Color.BLACK, Color.rgb(55, 0, 0), Color.WHITE, Color.rgb(0, 9, 9) }, 0, 2, 0, 0, 2, 2);

        // Offset (2,0) selects columns 2 and 3 of the picture, and alpha is 255 minus the mask's
        // red. Black keeps BLUE opaque, red 55 gives GREEN alpha 200, white makes RED transparent,
        // and red 0 keeps BLUE opaque.
        final Bitmap clipped = BitmapHelper.clip(picture, mask, 2, 0);
        final File file = File.createTempFile("clipped", ".png");
        assertTrue(BitmapHelper.saveBitmap(clipped, file.getAbsolutePath()));
        final Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(file));
        assertEquals(Color.BLUE, saved.getPixel(0, 0));
        assertEquals(Color.argb(200, 0, 255, 0), saved.getPixel(1, 0));
        assertEquals(Color.TRANSPARENT, saved.getPixel(0, 1));
        assertEquals(Color.BLUE, saved.getPixel(1, 1));
    }
}
