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
    protected final Handler handler = new Handler();

    /**
     * Zoom ceiling.
     */
    protected float maxZoom = 1.0f;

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
    public void setOnBitmapChangedListener(final OnBitmapChangedListener listener) {
        bitmapListener = listener;
    }

    /**
     * Sets the bitmap turned by rotation; reset returns to zoom 1. Before the view has a size the
     * call is kept and replayed once it is laid out.
     */
    public void setBitmap(final Bitmap bitmap, final int rotation, final boolean reset) {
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
            bitmapListener.onBitmapChanged();
        }
    }

    /**
     * Zooms to scale about the point (x, y).
     */
    protected void zoomTo(final float scale, final float x, final float y) {
        final float factor = scale / getScale();
        zoomMatrix.postScale(factor, factor, x, y);
        center();
    }

    /**
     * Zooms to scale about the point (x, y) over ms milliseconds.
     */
    protected void zoomTo(final float scale, final float x, final float y, final float ms) {
        final float oldScale = getScale();
        handler.post(new ZoomAnimation(this, ms, System.currentTimeMillis(), oldScale, (scale - oldScale) / ms, x, y));
    }

    /**
     * The rect the picture is kept within.
     */
    protected RectF getPanBounds() {
        return new RectF(0.0f, 0.0f, getWidth(), getHeight());
    }

    /**
     * Pans by (dx, dy), within getPanBounds().
     */
    protected void panBy(final float dx, final float dy) {
        zoomMatrix.postTranslate(dx, dy);
        center();
    }

    /**
     * The largest zoom the bitmap supports: one bitmap pixel to one screen pixel.
     */
    protected float getMaxBitmapZoom() {
        return 1.0f / fitScale;
    }

    protected float getMaxZoom() {
        return maxZoom;
    }

    /**
     * The displayed rect of the bitmap, or null without one.
     */
    protected RectF getBitmapRect() {
        if (image == null) {
            return null;
        }
        final RectF rect = new RectF(0.0f, 0.0f, image.getBitmap().getWidth(), image.getBitmap().getHeight());
        displayMatrix().mapRect(rect);
        return rect;
    }

    /**
     * The current zoom.
     */
    protected float getScale() {
        final float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the picture back within getPanBounds(), or centres it there when it is larger.
     */
    protected void center() {
        final RectF rect = getBitmapRect();
        if (rect != null) {
            final RectF bounds = getPanBounds();
            zoomMatrix.postTranslate(within(rect.left, rect.right, bounds.left, bounds.right),
                    within(rect.top, rect.bottom, bounds.top, bounds.bottom));
            setImageMatrix(displayMatrix());
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingBitmap != null) {
            handler.post(pendingBitmap);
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
        fitScale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        fitMatrix.setScale(fitScale, fitScale);
        fitMatrix.postTranslate((getWidth() - image.getWidth() * fitScale) / 2.0f, (getHeight() - image.getHeight() * fitScale) / 2.0f);
    }

    private Matrix displayMatrix() {
        final Matrix matrix = image.getRotateMatrix();
        matrix.postConcat(fitMatrix);
        matrix.postConcat(zoomMatrix);
        return matrix;
    }
}
