package it.sephiroth.android.library.imagezoom;

/**
 * Replays imageView.setBitmap with the bitmap, its rotation modulo 360 and the reset flag.
 */
final class SetBitmapTask implements Runnable {

    SetBitmapTask(final ImageViewTouchBase imageView, final RotateBitmap bitmap, final boolean reset) {
        this.imageView = imageView;
        this.bitmap = bitmap;
        this.reset = reset;
    }

    /**
     * The RotateBitmap is read when the task runs, not when it is made.
     */
    @Override
    public final void run() {
        imageView.setBitmap(bitmap.getBitmap(), bitmap.getRotation(), reset);
    }

    private ImageViewTouchBase imageView;
    private final RotateBitmap bitmap;
    private final boolean reset;
}
