package it.sephiroth.android.library.imagezoom;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * c and d hold the bounding box size of the bitmap after rotation b.
 */
public final class RotateBitmap {

    public RotateBitmap(final Bitmap bitmap, final int rotation) {
        // Java's % keeps the sign, so -90 stays -90 and 450 becomes 90.
        b = rotation % 360;
        a(bitmap);
    }

    private void f() {
        final Matrix drawMatrix = new Matrix();
        drawMatrix.preTranslate(-e / 2, -f / 2);
        drawMatrix.postRotate(b);
        drawMatrix.postTranslate(e / 2, e / 2);
        final RectF rotatedFrame = new RectF(0.0F, 0.0F, e, f);
        drawMatrix.mapRect(rotatedFrame);
        // A 400 by 300 bitmap at 90 degrees gives 300 by 400.
        c = (int) rotatedFrame.width();
        d = (int) rotatedFrame.height();
    }

    public final int a() {
        return b % 360;
    }

    public final void a(final int rotation) {
        b = rotation;
        f();
    }

    public final void a(final Bitmap bitmap) {
        a = bitmap;
        // A null bitmap keeps the previous sizes.
        if (a != null) {
            e = a.getWidth();
            f = a.getHeight();
            f();
        }
    }

    public final Bitmap b() {
        return a;
    }

    public final Matrix c() {
        final Matrix drawMatrix = new Matrix();
        if (b != 0) {
            drawMatrix.preTranslate(-(e / 2), -(f / 2));
            drawMatrix.postRotate(b);
            drawMatrix.postTranslate(c / 2, d / 2);
        }
        return drawMatrix;
    }

    public final int d() {
        return d;
    }

    public final int e() {
        return c;
    }

    private Bitmap a;
    private int c;
    private int d;
    private int e;
    private int f;
    private int b;
}
