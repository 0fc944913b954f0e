/*
 * A zoomable image view that lays the mask overlay over its picture and derives its zoom limits
 * from the mask circle. setFrame records whether an already laid-out view changed size, and
 * onLayout then creates or resizes the MaskRenderer and recentres only in that case. Each bitmap
 * change recomputes the zoom limits from the circle radius and reports a too-small image to the
 * ImageSizeCallback, while getPanBounds supplies a pan box reaching one bitmap size beyond the
 * circle. exportMaskedImage draws the view offscreen, overlay included, and saves the masked cut
 * to a file.
 */
package com.garmelin.snowglobe.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garmelin.snowglobe.jni.BitmapHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.OnBitmapChangedListener;

import java.io.File;

public class MaskedImageView extends ImageViewTouch implements OnBitmapChangedListener {
    
    public MaskedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The view is its own bitmap-change listener, so the zoom limits are recomputed for every
        // new image.
        setOnBitmapChangedListener(this);
    }
    
    /**
     * Recomputes minZoom from the mask radius and half the size of getBitmapRect(); a null rect
     * changes nothing.
     */
    @Override
    public final void onBitmapChanged() {
        final RectF bitmapRect = getBitmapRect();

        if (bitmapRect != null) {
            final float height = (bitmapRect.bottom - bitmapRect.top) / 2;
            final float width = (bitmapRect.right - bitmapRect.left) / 2;
            final float radius = maskRenderer.getRadius();
            // Because width times aspect is height, minZoom reduces to the radius over the
            // half-diagonal: halves of 300 and 400 with radius 250 give 250 / 500 = 0.5, and so
            // maxZoom 4.
            final float aspect = height / width;
            
            // Smallest zoom at which the image still covers the mask circle.
            this.minZoom = (float) Math.sqrt(radius * radius / (width * width * (aspect * aspect + 1)));
            maxZoom = this.minZoom * 8;
            
            // limitZoom and center must follow the two assignments above so that they see the new
            // limits.
            limitZoom();
            center();
            
            // onImageTooSmall fires only when the new minZoom exceeds getMaxBitmapZoom() and a
            // listener is set.
            if (this.minZoom > getMaxBitmapZoom()) {
                if (zoomListener != null) {
                    zoomListener.onImageTooSmall();
                }
            }
        }
    }
    
    @Override
    protected final RectF getPanBounds() {
        final RectF bitmapRect = getBitmapRect();
        
        final float bitmapWidth = bitmapRect.right - bitmapRect.left;
        final float bitmapHeight = bitmapRect.bottom - bitmapRect.top;
        
        final float maskTopOffset = (getHeight() - getHeight()) / 2;
        
        // The box reaches one full bitmap width and height past each side of the circle: centre
        // 540, radius 383 and width 1000 give left -843 and right 1923.
        return new RectF(
            maskRenderer.getCenterX() - maskRenderer.getRadius() - bitmapWidth,
            maskTopOffset + maskRenderer.getCenterY() - maskRenderer.getRadius() - bitmapHeight,
            
            maskRenderer.getCenterX() + maskRenderer.getRadius() + bitmapWidth,
            maskTopOffset + maskRenderer.getCenterY() + maskRenderer.getRadius() + bitmapHeight
        );
    }
    
    public final File exportMaskedImage() {
        final Bitmap viewBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw includes the maskRenderer overlay, so the captured pixels match the screen; this
        // intermediate bitmap is recycled once it has been clipped.
        draw(new Canvas(viewBitmap));
        final Bitmap maskedBitmap = maskRenderer.clipToMask(viewBitmap);
        viewBitmap.recycle();
        
        File maskedImage = null;
        
        // A null result from clipToMask skips saving, and null is returned.
        if (maskedBitmap != null) {
            maskedImage = BitmapHelper.saveBitmapToAppDir(maskedBitmap);
            maskedBitmap.recycle();
        }
        
        return maskedImage;
    }
    
    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        
        // maskRenderer exists only after the first onLayout, so draws before then show the image
        // alone.
        if (maskRenderer != null) {
            maskRenderer.draw(canvas);
        }
    }
    
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // Android runs setFrame before onLayout in a layout pass, so sizeChanged is already
        // current here.
        final ViewSize size = new ViewSize(right - left, bottom - top);
        
        if (maskRenderer == null) {
            maskRenderer = new MaskRenderer(size);
        } else {
            maskRenderer.updateSize(size);
        }
        
        // The view recentres only when an already laid-out view changed size, not on its first
        // layout or on a same-size relayout.
        if (sizeChanged) {
            center();
        }
    }
    
    @Override
    protected boolean setFrame(final int left, final int top, final int right, final int bottom) {
        // A zero width marks a view that was never laid out, so its first frame does not count as
        // a size change.
        final boolean firstLayout = getWidth() == 0;
        final boolean sizeChanged = (right - left != getWidth()) || (bottom - top != getHeight());
        
        this.sizeChanged = !firstLayout && sizeChanged;
        
        return super.setFrame(left, top, right, bottom);
    }
    
    public final void setZoomListener(final ImageSizeCallback listener) {
        zoomListener = listener;
    }
    
    /**
     * maskRenderer is created in the first onLayout and resized on later ones, and sizeChanged is
     * written by setFrame and read by onLayout.
     */
    private MaskRenderer maskRenderer;
    private ImageSizeCallback zoomListener;
    private boolean sizeChanged;
}
