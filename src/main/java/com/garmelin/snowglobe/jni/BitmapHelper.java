package com.garmelin.snowglobe.jni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.garmelin.snowglobe.DowSnowglobeApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A helper class that provides reading, clipping and saving of bitmaps.
 *
 * Supports various image formats. All read images are stored only in ARGB_8888 bitmaps.
 */
public class BitmapHelper {

    private static final Logger LOGGER = Logger.getLogger(BitmapHelper.class.getName());

    /**
     * Largest size supported is 4096; larger sides throw in getNearestPowOf2.
     */
    private static final int[] POWS_OF_2 = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096 };

    /**
     * Makes clipped version of real image bitmap, using the red channel of mask as inverted alpha.
     *
     * @param mask NOTE: modified!
     * @return        clipped part of bitmap as bitmap
     */
    public static Bitmap clip(Bitmap bmp, Bitmap mask, int x, int y) {
        // Works one row at a time, so only two row buffers are allocated instead of whole images.
        int[] row = new int[mask.getWidth()];
        int maskRow[] = new int[row.length];

        for(int j = 0; j < mask.getHeight(); j++) {
            // bmp must cover mask's size from offset (x, y); otherwise getPixels throws.
            bmp.getPixels(row, 0, row.length, x, j + y, row.length, 1);
            mask.getPixels(maskRow, 0, row.length, 0, j, row.length, 1);
            for(int i = 0; i < maskRow.length; i++) {
                // Red 0 in the mask gives full opacity and red 255 gives full transparency. For
                // example, red 55 gives alpha 200.
                int alpha = 255 - Color.red(maskRow[i]);
                if (alpha != 0) {
                    maskRow[i] = Color.argb(alpha, Color.red(row[i]), Color.green(row[i]),
                            Color.blue(row[i]));
                } else {
                    // Fully transparent mask pixels are set to all-zero TRANSPARENT instead of
                    // keeping the source color.
                    maskRow[i] = Color.TRANSPARENT;
                }
            }
            // Writes back into mask, so mask must be mutable.
            mask.setPixels(maskRow, 0, row.length, 0, j, maskRow.length, 1);
        }

        return mask;
    }

    /**
     * Recycles the bitmap if it is not null.
     */
    public static void close(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Creates another bitmap whose sides are the next powers of 2 not smaller than the original's.
     * Returns the original bitmap if it already has such sides, or null on error.
     */
    public static Bitmap correctToPowerOf2Size(Bitmap originalBitmap) {
        Bitmap resultBitmap = originalBitmap;

        try {
            // For example, 300x200 becomes 512x256. The original sits at the top-left, and the
            // extra area stays transparent.
            int newWidth = getNearestPowOf2(originalBitmap.getWidth());
            int newHeight = getNearestPowOf2(originalBitmap.getHeight());

            if (newWidth != originalBitmap.getWidth() ||
                    newHeight != originalBitmap.getHeight()) {
                resultBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                canvas.drawBitmap(originalBitmap, 0, 0, null);
            }
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "", e);
            resultBitmap = null;
        }

        return resultBitmap;
    }

    public static int getHeight(Bitmap bitmap) {
        return bitmap.getHeight();
    }

    /**
     * Gets input stream for any path: first tries assets, then the file system.
     *
     * @return stream or null on error
     */
    private static InputStream getInputStream(String path) {
        // Asset paths take priority. A file is tried only when no asset has that name.
        InputStream is = null;

        try {
            // first, try to open stream from assets
            is = DowSnowglobeApp.assets.open(path);

        } catch (FileNotFoundException e) {
            // user defined files
            try {
                is = new FileInputStream(new File(path));
            } catch (IOException e1) {
                LOGGER.log(Level.SEVERE, "", e1);
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "", e);
        }

        return is;
    }

    /**
     * Finds next power of 2 bigger or equal than given size.
     */
    private static int getNearestPowOf2(int size) {
        // Sizes 0 and 1 both give 1.
        for(int i = 0; i < POWS_OF_2.length; i++) {
            if (POWS_OF_2[i] >= size) {
                return POWS_OF_2[i];
            }
        }

        throw new IllegalArgumentException("cannot find nearestPowOf2 for " + size);
    }

    public static int[] getPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Row-major ARGB ints with stride equal to width, so pixel (x, y) is at y * width + x.
        int pixels[] = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        return pixels;
    }

    public static int getWidth(Bitmap bitmap) {
        return bitmap.getWidth();
    }

    /**
     * Opens bitmap. Ensures that bitmap is loaded with maximum supported colors.
     *
     * @return ARGB_8888 bitmap or null on error
     */
    public static Bitmap open(String path) {
        InputStream is = null;

        Bitmap res = null;

        try {
            is = getInputStream(path);
            // decodeStream gives null for data it cannot decode. The next line then throws, and
            // the catch turns that into a null result.
            res = BitmapFactory.decodeStream(is);

            // correct colors to ARGB_8888 at most
            if (res.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap resCorrected = Bitmap.createBitmap(res.getWidth(), res.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resCorrected);
                canvas.drawBitmap(res, 0, 0, null);

                // The non-ARGB_8888 source is recycled once copied, so only the converted bitmap
                // stays alive.
                close(res);
                res = resCorrected;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "", e);
            res = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {}
            }
        }

        return res;
    }

    /**
     * Saves bitmap as lossless png-file.
     *
     * @return true on success
     */
    public static boolean saveBitmap(Bitmap bitmap, String saveTo) {
        FileOutputStream fos = null;

        boolean res = false;

        try {
            fos = new FileOutputStream(saveTo);
            // PNG is lossless, so the quality value 0 has no effect. The result of compress is
            // ignored, so only an IOException gives false.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
            res = true;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }

        return res;
    }

    /**
     * Saves bitmap persistently to user's application area as lossless
     * png-file.
     *
     * @return file of saved bitmap or null on error
     */
    public static File saveBitmapToAppDir(Bitmap bitmap) {
        File appDir = DowSnowglobeApp.getAppDir();
        // file name
        File writeFile = new File(appDir, System.currentTimeMillis() + ".png");

        // store bitmap
        if (!saveBitmap(bitmap, writeFile.getAbsolutePath())) {
            writeFile = null;
        }

        return writeFile;
    }
}
