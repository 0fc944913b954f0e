package it.sephiroth.android.library.imagezoom;

/**
 * Replays a.a with the bitmap, its rotation modulo 360 and the reset flag.
 */
final class SetBitmapTask implements Runnable {

    SetBitmapTask(final ImageViewTouchBase imageView, final RotateBitmap bitmap, final boolean reset) {
        a = imageView;
        b = bitmap;
        c = reset;
    }

    @Override
    public final void run() {
        a.a(b.b(), b.a(), c);
    }

    private ImageViewTouchBase a;
    private final RotateBitmap b;
    private final boolean c;
}
