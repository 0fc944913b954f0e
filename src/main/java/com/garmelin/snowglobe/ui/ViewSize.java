/*
 * An immutable width and height pair, in pixels, with value equality, used to hand a laid-out size
 * to MaskRenderer.
 */
package com.garmelin.snowglobe.ui;

public final class ViewSize {
 
    @Override
    public final boolean equals(Object object) {
        // Any object that is not a ViewSize, including null, compares unequal.
        if (object instanceof ViewSize) {
            final ViewSize rightSize = (ViewSize) object;
            return (this.width == rightSize.width) && (this.height == rightSize.height);
        }
        
        return false;
    }
    
    @Override
    public final int hashCode() {
        // Equal sizes hash equally, which matches equals; for example, 2 by 3 gives 65429.
        return 32713 * width + height;
    }
    
    public ViewSize(final int w, final int h) {
        width = w;
        height = h;
    }
    
    public final int width;
    public final int height;
}
