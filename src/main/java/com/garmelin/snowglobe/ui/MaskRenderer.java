/*
 * Draws a mask overlay sized from a 768 by 1024 reference layout: a tiled pattern covers the view
 * except a central circle, and a circle image is drawn scaled over that circle. updateSize sets
 * the centre, radius and scale that draw and clipToMask both use, and the constructor calls it
 * once. clipToMask scales the mask image by the same factor and cuts a background bitmap around
 * the centre, and the getters expose the circle geometry to the view that owns the renderer.
 */
package com.garmelin.snowglobe.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.garmelin.snowglobe.jni.BitmapHelper;

public final class MaskRenderer {
    
    public MaskRenderer(final ViewSize initialSize) {
        updateSize(initialSize);
    }
    
    public final void updateSize(final ViewSize newSize) {
        viewWidth = newSize.width;
        viewHeight = newSize.height;
        
        // Example: a 1080 by 1920 view gives scaleX 1.40625 and scaleY 1.875, and the smaller
        // value becomes scale, so radius is 383.2 around (540, 960).
        scaleX = viewWidth / 768.0f;
        scaleY = viewHeight / 1024.0f;
        scale = Math.min(scaleX, scaleY);
        
        // This uses integer division, so an odd width such as 1081 also puts the centre at 540.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        radius = 272.5f * scale;
    }
    
    public final void draw(final Canvas viewCanvas) {
        // The bitmap is loaded once and cached; if open yields null, the overlay is skipped and
        // loading is tried again on the next draw.
        if (patternBitmap == null) {
            patternBitmap = BitmapHelper.open("pattern.png");
        }
        
        final Bitmap pattern = patternBitmap;
        
        if (pattern != null) {
            final int viewWidth = viewCanvas.getWidth();
            final int viewHeight = viewCanvas.getHeight();
            
            // save and restore bracket the clip, so the circle image below is drawn without it.
            viewCanvas.save();
            
            final int patternWidth = pattern.getWidth();
            final int patternHeight = pattern.getHeight();
            
            // Tile the pattern everywhere except inside the mask circle.
            final Path clipPath = new Path();
            clipPath.addRect(0.0f, 0.0f, viewWidth, viewHeight, Path.Direction.CCW);
            // The 2 px margin stops the pattern slightly outside the circle's edge.
            clipPath.addCircle(centerX, centerY, radius + 2.0f, Path.Direction.CCW);
            // EVEN_ODD turns the overlapping circle into a hole in the rectangle.
            clipPath.setFillType(Path.FillType.EVEN_ODD);
            viewCanvas.clipPath(clipPath);
            
            // round(0.5 + ratio) equals floor(ratio) + 1, so the tiles reach past the edge: 1080 /
            // 256 = 4.22 gives 5 columns covering 1280 px.
            final int columns = Math.round(0.5f + (float) viewWidth / patternWidth);
            final int rows = Math.round(0.5f + (float) viewHeight / patternHeight);
            
            for (int i = 0; i < columns; i++) {
                for (int j = 0; j < rows; j++) {
                    viewCanvas.drawBitmap(pattern, i * patternWidth, j * patternHeight, null);
                }
            }
            
            viewCanvas.restore();
            
            if (circleBitmap == null) {
                circleBitmap = BitmapHelper.open("circle.png");
            }
            
            final Bitmap circle = circleBitmap;
            
            if (circle != null) {
                // The circle image is scaled by the same factor as the radius and centred on the
                // mask centre.
                final float centerCircleLeft = centerX - (circle.getWidth() * scale) / 2.0f;
                final float centerCircleTop = centerY - (circle.getHeight() * scale) / 2.0f;
                final RectF centerCircleFrame = new RectF(centerCircleLeft, centerCircleTop, centerCircleLeft + circle.getWidth() * scale, centerCircleTop + circle.getHeight() * scale);
                
                viewCanvas.drawBitmap(circle, null, centerCircleFrame, null);
            }
        }
    }
    
    public final Bitmap clipToMask(final Bitmap background) {
        // The mask is opened fresh on each call and closed once its scaled copy exists; a null
        // mask leaves result null.
        final Bitmap mask = BitmapHelper.open("mask.png");
        Bitmap result = null;
        
        if (mask != null) {
            // Sizes are scaled and truncated to ints, so a 545 px mask at scale 1.40625 becomes
            // 766 px.
            Bitmap scaled = Bitmap.createScaledBitmap(mask, (int) (mask.getWidth() * scale), (int) (mask.getHeight() * scale), false);
            // At scale 1 that is the mask itself, which is closed below and cannot be written.
            if (scaled == mask) {
                scaled = mask.copy(Bitmap.Config.ARGB_8888, true);
            }
            BitmapHelper.close(mask);
            // halfWidth is computed in int before widening, so widths 766 and 767 both give 383,
            // and it sets the clip origin relative to the centre.
            final float halfWidth = scaled.getWidth() / 2;
            result = BitmapHelper.clip(background, scaled, (int) (centerX - halfWidth), (int) (centerY - halfWidth));
        }
        
        return result;
    }
    
    public final float getCenterX() {
        return centerX;
    }
    
    public final float getCenterY() {
        return centerY;
    }
    
    public final float getRadius() {
        return radius;
    }
    
    /**
     * The view size from the last updateSize call.
     */
    private int viewWidth;
    private int viewHeight;
    
    /**
     * Mask circle centre and radius, in view pixels, derived in updateSize.
     */
    private float centerX;
    private float centerY;
    private float radius;
    
    /**
     * scaleX and scaleY are the view-to-reference ratios; scale is their minimum and sizes the
     * radius, the circle image and the mask.
     */
    private float scaleX;
    private float scaleY;
    private float scale;
    
    /**
     * Opened lazily in draw and kept afterwards.
     */
    private Bitmap patternBitmap;
    private Bitmap circleBitmap;
}
