/*
 * Pairs a bitmap with a rotation in degrees and keeps the size of its rotated bounding box
 * current. setBitmap and setRotation both recompute that size through updateSize. getRotateMatrix
 * builds the matrix that turns the bitmap about its centre and shifts it into that box.
 */
package it.sephiroth.android.library.imagezoom;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * width and height hold the bounding box size of the bitmap after rotation.
 */
public final class RotateBitmap {

    public RotateBitmap(final Bitmap bitmap, final int rotation) {
        // Java's remainder keeps the sign, so 450 becomes 90 and -90 stays -90; setRotation stores
        // its argument unreduced, and getRotation reduces on read.
        this.rotation = rotation % 360;
        setBitmap(bitmap);
    }

    /**
     * Maps the unrotated rectangle through the rotation and keeps the mapped size, truncated to
     * ints: a 400 by 300 bitmap at 90 degrees gives width 300 and height 400.
     */
    private void updateSize() {
        final Matrix drawMatrix = new Matrix();
        drawMatrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
        drawMatrix.postRotate(rotation);
        drawMatrix.postTranslate(bitmapWidth / 2, bitmapWidth / 2);
        final RectF rotatedFrame = new RectF(0.0F, 0.0F, bitmapWidth, bitmapHeight);
        drawMatrix.mapRect(rotatedFrame);
        width = (int) rotatedFrame.width();
        height = (int) rotatedFrame.height();
    }

    public final int getRotation() {
        return rotation % 360;
    }

    public final void setRotation(final int rotation) {
        this.rotation = rotation;
        updateSize();
    }

    public final void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null bitmap is stored, but the previous dimensions and box size are kept.
        if (this.bitmap != null) {
            bitmapWidth = this.bitmap.getWidth();
            bitmapHeight = this.bitmap.getHeight();
            updateSize();
        }
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final Matrix getRotateMatrix() {
        final Matrix drawMatrix = new Matrix();
        // A rotation of 0 yields the identity matrix.
        if (rotation != 0) {
            // The matrix moves the bitmap centre to the origin, rotates, then shifts by half the
            // rotated box, all in integer halves.
            drawMatrix.preTranslate(-(bitmapWidth / 2), -(bitmapHeight / 2));
            drawMatrix.postRotate(rotation);
            drawMatrix.postTranslate(width / 2, height / 2);
        }
        return drawMatrix;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    private Bitmap bitmap;
    private int width;
    private int height;
    /**
     * The unrotated size, cached from the last non-null bitmap.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private int rotation;
}
