package com.garmelin.snowglobe.ui;

/**
 * MaskedImageView calls this from onBitmapChanged() when its new minZoom exceeds getMaxBitmapZoom().
 */
public interface ImageSizeCallback {
    void onImageTooSmall();
}
