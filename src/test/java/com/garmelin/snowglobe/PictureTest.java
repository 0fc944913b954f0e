/*
 * Robolectric tests of picking, framing and saving the globe picture. Each test first opens the
 * picture screen from the main screen, with AsyncTask work run inline so loading and saving finish
 * within the call that starts them, and keeps the selection intent for later results. That screen
 * asks for a picture at once; the pick helpers answer the request and idle the main looper. The
 * tests then check the shown bitmap, zoom and drag limits, the circle cut on save, error messages,
 * and the result handed back to the main screen.
 */
package com.garmelin.snowglobe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garmelin.snowglobe.image.UserImagePrefs;
import com.garmelin.snowglobe.jni.EngineState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    private SnowglobeActivity main;
    private Intent selection;

    @Before
    public void openPictureScreen() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Screens.startMain().get();
        main.findViewById(R.id.pick_image_button).performClick();
        // The pick button stays disabled while the picture screen is open; the apply test checks
        // it comes back on the result.
        assertFalse(main.pickImageButton.isEnabled());
        selection = shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * Answers the picture request a fresh screen sends on creation, after checking it asks for any
     * image through GET_CONTENT, then idles so posted loading finishes.
     */
    private ImageSelectionActivity pick(final ImageSelectionActivity screen, final int result, final Intent data) {
        final Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(screen).receiveResult(picker, result, data);
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    private ImageSelectionActivity pick(final Uri uri) {
        final ImageSelectionActivity screen = Robolectric.buildActivity(ImageSelectionActivity.class, selection).setup().get();
        return pick(screen, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private ImageSelectionActivity pick(final File file) {
        return pick(Uri.fromFile(file));
    }

    /**
     * Reads the horizontal scale of the image matrix, used here as the current zoom.
     */
    private static float scale(final ImageView view) {
        final float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Two fingers about the view's centre, spanning first, then second, then third pixels.
     */
    private static void pinch(final View view, final float first, final float second, final float third) {
        final float x = view.getWidth() / 2f;
        final long time = android.os.SystemClock.uptimeMillis();
        // One span per event: first for both events as the fingers go down, second and third on
        // the two moves, third for both events as they lift.
        final float[] spans = { first, first, second, third, third, third };
        // The index shifted into the action marks pointer index 1 as the finger going down or up.
        final int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            final int[] ids = i == 0 || i == actions.length - 1 ? new int[] { 0 } : new int[] { 0, 1 };
            // Events are 20 ms apart, with the fingers placed half a span either side of the
            // centre on the middle row.
            view.dispatchTouchEvent(Screens.event(time + i * 20, actions[i], ids,
                    new float[] { x - spans[i] / 2, x + spans[i] / 2 }, view.getHeight() / 2f));
        }
    }

    @Test
    public void pickShowsThePictureCutToAtMost1024PxASide() throws IOException {
        final ImageSelectionActivity screen = pick(Screens.png("big.png", 3000, 2000, Color.BLUE));
        final Bitmap shown = ((BitmapDrawable) screen.imageView.getDrawable()).getBitmap();
        // A 3000 by 2000 picture is cut to a width between 1000 and 1024 and a height two thirds
        // of it, within a pixel.
        assertTrue(shown.getWidth() <= 1024 && shown.getWidth() >= 1000);
        assertEquals(shown.getWidth() * 2 / 3, shown.getHeight(), 1);
        assertTrue(screen.applyButton.isEnabled());
        assertEquals(View.GONE, screen.errorText.getVisibility());
    }

    /**
     * Serves content://pictures/portrait.png, from the picture folder, with orientation 90, as a picker's provider does.
     */
    public static final class PictureProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
            // The file is looked up by the URI's last segment in the picture folder and opened
            // read-only.
            return ParcelFileDescriptor.open(new File(Screens.appDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] args, final String order) {
            // Every query, whatever its projection, returns one row with orientation 90, so the
            // picture must be turned by a quarter.
            final MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.ORIENTATION });
            cursor.addRow(new Object[] { 90 });
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(final Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(final Uri uri, final ContentValues values) {
            return null;
        }

        @Override
        public int delete(final Uri uri, final String selection, final String[] args) {
            return 0;
        }

        @Override
        public int update(final Uri uri, final ContentValues values, final String selection, final String[] args) {
            return 0;
        }
    }

    @Test
    public void aPictureFromAProviderIsShownTurnedByItsOrientation() throws IOException {
        Robolectric.setupContentProvider(PictureProvider.class, "pictures");
        Screens.png("portrait.png", 700, 1100, Color.BLUE);
        final ImageSelectionActivity screen = pick(Uri.parse("content://pictures/portrait.png"));
        // The 700 by 1100 file is decoded at half size, 350 by 550, and the matrix maps it to a
        // 550 by 350 shape, turned a quarter.
        final RectF picture = new RectF(screen.imageView.getDrawable().getBounds());
        assertEquals(350, picture.width(), 0);
        assertEquals(550, picture.height(), 0);
        screen.imageView.getImageMatrix().mapRect(picture);
        assertEquals(550 / 350f, picture.width() / picture.height(), 0.01f);
        assertTrue(screen.applyButton.isEnabled());
    }

    @Test
    public void pinchAndDragStayWithinTheZoomLimitsAndAroundTheCircle() throws IOException {
        final ImageView view = pick(Screens.png("big.png", 1000, 800, Color.BLUE)).imageView;
        final float start = scale(view);
        // The span growing from 300 to 600 doubles the zoom.
        pinch(view, 200, 300, 600);
        assertEquals(2 * start, scale(view), start * 0.01f);

        // A huge span drives the zoom to its ceiling; another zoom-in then changes nothing, and
        // the ceiling stays below 100 times the start.
        pinch(view, 200, 300, 30000);
        final float ceiling = scale(view);
        pinch(view, 200, 300, 600);
        assertEquals(ceiling, scale(view), 0);
        assertTrue(ceiling < 100 * start);

        // Likewise a large span shrinking to 200 finds the floor, which further zoom-out keeps and
        // which stays above a hundredth of the start.
        pinch(view, 20000, 19000, 200);
        final float floor = scale(view);
        pinch(view, 600, 500, 200);
        assertEquals(floor, scale(view), 0);
        assertTrue(floor > start / 100);

        final long time = android.os.SystemClock.uptimeMillis();
        // A drag from x 10 to 60 and then far to the right tries to push the picture off the
        // circle.
        for (final float[] step : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
                { MotionEvent.ACTION_MOVE, 9000 }, { MotionEvent.ACTION_UP, 9000 } }) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, (int) step[0], step[1], 10, 0));
        }
        final RectF picture = new RectF(view.getDrawable().getBounds());
        view.getImageMatrix().mapRect(picture);
        // The circle's radius is 272.5 on a 768 by 1024 layout, scaled by the smaller of the two
        // size ratios; the picture's left edge stops at the centre plus that radius.
        final float radius = 272.5f * Math.min(view.getWidth() / 768f, view.getHeight() / 1024f);
        assertEquals(view.getWidth() / 2 + radius, picture.left, 1);

        // Halving the view halves the radius, and the left edge is held at the new centre plus
        // half the radius, so the limit follows layout changes.
        view.layout(0, 0, view.getWidth() / 2, view.getHeight() / 2);
        picture.set(view.getDrawable().getBounds());
        view.getImageMatrix().mapRect(picture);
        assertEquals(view.getWidth() / 2 + radius / 2, picture.left, 1);
    }

    @Test
    public void applySavesTheCircleAndTheMainScreenSetsIt() throws IOException {
        final ImageSelectionActivity screen = pick(Screens.png("big.png", 1000, 800, Color.BLUE));
        screen.findViewById(R.id.apply).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        final ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        final String path = shadow.getResultIntent().getStringExtra("image_path");
        final Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(path));
        // Transparent corners and a blue centre show the picture was cut to the circle.
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
        assertEquals(0, Color.alpha(saved.getPixel(saved.getWidth() - 1, saved.getHeight() - 1)));
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));

        // Handing the same result to the main screen stores the path, enables remove and pick, and
        // sets the picture in the engine at least as wide as the file.
        shadowOf(main).receiveResult(selection, Activity.RESULT_OK, shadow.getResultIntent());
        assertEquals(path, new UserImagePrefs(main).getUserImagePath());
        assertTrue(main.findViewById(R.id.remove_image_button).isEnabled());
        assertTrue(main.pickImageButton.isEnabled());
        assertTrue(Screens.engine(EngineState.IMAGE_WIDTH) >= saved.getWidth());

        // After laying the view out at 768 by 1024, a fresh export is still transparent at the
        // corner.
        screen.imageView.layout(0, 0, 768, 1024);
        assertEquals(0, Color.alpha(BitmapFactory.decodeStream(new FileInputStream(screen.imageView.exportMaskedImage())).getPixel(0, 0)));
    }

    @Test
    public void aFailedSaveShowsAToastAndAllowsAnotherTry() throws IOException {
        final ImageSelectionActivity screen = pick(Screens.png("big.png", 1000, 800, Color.BLUE));
        final File dir = Screens.appDir();
        // The folder must be emptied before it can be deleted; it is then replaced by a plain file
        // so the save cannot write into it.
        for (final File file : dir.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(dir.delete() && dir.createNewFile());
        screen.findViewById(R.id.apply).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Sorry, there was an error saving the file. Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        assertTrue(dir.delete() && dir.mkdirs());
        screen.findViewById(R.id.apply).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unsupportedFilesShowTheirMessageAndAnotherPicksAgainOnce() throws IOException {
        // A text file returned from the picker is rejected with the unsupported-format toast, and
        // the screen stays open.
        final ImageSelectionActivity screen = pick(Robolectric.buildActivity(ImageSelectionActivity.class, selection).setup().get(),
                Activity.RESULT_OK, new Intent().setDataAndType(Uri.parse("file:///notes.txt"), "text/plain"));
        assertEquals(screen.getText(R.string.unsupported_file_format), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Two quick presses on another must open just one picker: after answering it, no further
        // request is left.
        screen.findViewById(R.id.another).performClick();
        screen.findViewById(R.id.another).performClick();
        final File broken = new File(Screens.appDir(), "broken.png");
        try (FileWriter out = new FileWriter(broken)) {
            out.write("not a picture");
        }
        // A file named .png holding text fails to decode and is reported in the error text, with
        // apply turned off.
        pick(screen, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(screen.getText(R.string.unsupported_file_format), screen.errorText.getText().toString());
        assertEquals(View.VISIBLE, screen.errorText.getVisibility());
        assertFalse(screen.applyButton.isEnabled());
    }

    @Test
    public void aPictureTooSmallForTheCircleDisablesApply() throws IOException {
        // At 100 by 100 the picture is too small to fill the circle, so the picture is hidden and
        // apply disabled.
        final ImageSelectionActivity screen = pick(Screens.png("small.png", 100, 100, Color.BLUE));
        assertEquals(screen.getText(R.string.image_too_small), screen.errorText.getText().toString());
        assertFalse(screen.applyButton.isEnabled());
        assertEquals(View.INVISIBLE, screen.imageView.getVisibility());
    }

    @Test
    public void backingOutOfTheFirstPickClosesTheScreen() {
        final ImageSelectionActivity screen = Robolectric.buildActivity(ImageSelectionActivity.class, selection).setup().get();
        // Cancelling the first picker, with nothing shown yet, closes the screen.
        assertTrue(pick(screen, Activity.RESULT_CANCELED, null).isFinishing());
    }
}
