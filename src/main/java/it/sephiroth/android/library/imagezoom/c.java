package it.sephiroth.android.library.imagezoom;

/**
 * Replays a.a with the bitmap, its rotation modulo 360 and the reset flag.
 */
final class c implements Runnable {

    c(final ImageViewTouchBase imageView, final f bitmap, final boolean reset) {
        a = imageView;
        b = bitmap;
        c = reset;
    }

    @Override
    public final void run() {
        a.a(b.b(), b.a(), c);
    }

    private ImageViewTouchBase a;
    private final f b;
    private final boolean c;
}
