package it.sephiroth.android.library.imagezoom;

/**
 * MaskedImageView implements onBitmapChanged() and passes itself to setOnBitmapChangedListener(this)
 * in its constructor.
 */
public interface OnBitmapChangedListener {
    /**
     * No arguments are passed, so the listener must fetch whatever changed itself.
     */
    void onBitmapChanged();
}
