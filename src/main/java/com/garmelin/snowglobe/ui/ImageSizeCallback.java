package com.garmelin.snowglobe.ui;

/**
 * MaskedImageView calls this from a_() when its new f exceeds d().
 */
public interface ImageSizeCallback {
    void onImageTooSmall();
}
