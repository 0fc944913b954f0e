package it.sephiroth.android.library.imagezoom;

/**
 * MaskedImageView implements a_() and passes itself to a(this) in its constructor.
 */
public interface OnBitmapChangedListener {
    void a_();
}
