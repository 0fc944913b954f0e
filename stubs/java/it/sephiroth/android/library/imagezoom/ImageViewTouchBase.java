/*
 * Replacement for the zoom view library's ImageViewTouchBase, which is not served in the form this
 * app calls: only the members that MaskedImageView and this package's classes use, written from
 * those callers. The bitmap (turned by its rotation) is fitted into the view, and a second matrix
 * holds the user's zoom and pan on top of that fit.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView {

    /**
     * Runs the zoom and scroll animations.
     */
    protected final Handler d = new Handler();

    /**
     * Zoom ceiling.
     */
    protected float e = 1.0f;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private float fitScale = 1.0f;
    private RotateBitmap image;
    private OnBitmapChangedListener bitmapListener;
    private SetBitmapTask pendingBitmap;

    public ImageViewTouchBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * The listener is told each time a new bitmap is set.
     */
    public void a(final OnBitmapChangedListener listener) {
        bitmapListener = listener;
    }

    /**
     * Sets the bitmap turned by rotation; reset returns to zoom 1. Before the view has a size the
     * call is kept and replayed once it is laid out.
     */
    public void a(final Bitmap bitmap, final int rotation, final boolean reset) {
        final RotateBitmap rotated = new RotateBitmap(bitmap, rotation);
        if (getWidth() <= 0 || getHeight() <= 0) {
            pendingBitmap = new SetBitmapTask(this, rotated, reset);
            return;
        }
        image = rotated;
        setImageBitmap(bitmap);
        fit();
        if (reset) {
            zoomMatrix.reset();
        }
        setImageMatrix(displayMatrix());
        if (bitmapListener != null) {
            bitmapListener.a_();
        }
    }

    /**
     * Zooms to scale about the point (x, y).
     */
    protected void a(final float scale, final float x, final float y) {
        final float factor = scale / g();
        zoomMatrix.postScale(factor, factor, x, y);
        h();
    }

    /**
     * Zooms to scale about the point (x, y) over ms milliseconds.
     */
    protected void a(final float scale, final float x, final float y, final float ms) {
        final float oldScale = g();
        d.post(new ZoomAnimation(this, ms, System.currentTimeMillis(), oldScale, (scale - oldScale) / ms, x, y));
    }

    /**
     * The rect the picture is kept within.
     */
    protected RectF b() {
        return new RectF(0.0f, 0.0f, getWidth(), getHeight());
    }

    /**
     * Pans by (dx, dy), within b().
     */
    protected void c(final float dx, final float dy) {
        zoomMatrix.postTranslate(dx, dy);
        h();
    }

    /**
     * The largest zoom the bitmap supports: one bitmap pixel to one screen pixel.
     */
    protected float d() {
        return 1.0f / fitScale;
    }

    protected float e() {
        return e;
    }

    /**
     * The displayed rect of the bitmap, or null without one.
     */
    protected RectF f() {
        if (image == null) {
            return null;
        }
        final RectF rect = new RectF(0.0f, 0.0f, image.b().getWidth(), image.b().getHeight());
        displayMatrix().mapRect(rect);
        return rect;
    }

    /**
     * The current zoom.
     */
    protected float g() {
        final float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the picture back within b(), or centres it there when it is larger.
     */
    protected void h() {
        final RectF rect = f();
        if (rect != null) {
            final RectF bounds = b();
            zoomMatrix.postTranslate(within(rect.left, rect.right, bounds.left, bounds.right),
                    within(rect.top, rect.bottom, bounds.top, bounds.bottom));
            setImageMatrix(displayMatrix());
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingBitmap != null) {
            d.post(pendingBitmap);
            pendingBitmap = null;
        } else if (changed && image != null) {
            fit();
            setImageMatrix(displayMatrix());
        }
    }

    private static float within(final float low, final float high, final float min, final float max) {
        if (high - low > max - min) {
            return (min + max - low - high) / 2.0f;
        }
        return low < min ? min - low : high > max ? max - high : 0.0f;
    }

    private void fit() {
        fitScale = Math.min((float) getWidth() / image.e(), (float) getHeight() / image.d());
        fitMatrix.setScale(fitScale, fitScale);
        fitMatrix.postTranslate((getWidth() - image.e() * fitScale) / 2.0f, (getHeight() - image.d() * fitScale) / 2.0f);
    }

    private Matrix displayMatrix() {
        final Matrix matrix = image.c();
        matrix.postConcat(fitMatrix);
        matrix.postConcat(zoomMatrix);
        return matrix;
    }
}
