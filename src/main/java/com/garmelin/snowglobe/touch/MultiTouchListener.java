/*
 * Maps Android pointer ids onto four fixed slots and reports touch starts, moves, stops and
 * cancels to the callback using the slot number instead of the pointer id. A slot is taken on a
 * down action and freed on an up or cancel, so slot numbers stay stable while a finger is on
 * screen and are reused after it lifts. Pointers that find no free slot are ignored for their
 * whole gesture.
 */
package com.garmelin.snowglobe.touch;

import android.view.MotionEvent;

/**
 * Supports multi touch.
 */
public final class MultiTouchListener extends BaseTouchListener {

    // support only 4 screen touches
    private static final int SUPPORTED_FINGERS = 4;

    /**
     * Slot i holds the pointer id currently using it, or -1 when free.
     */
    private int[] pointerIds;

    public MultiTouchListener() {
        pointerIds = new int[SUPPORTED_FINGERS];

        for (int i = 0; i < SUPPORTED_FINGERS; i++) {
            pointerIds[i] = -1;
        }
    }

    /**
     * Returns the freed slot, or -1 when the id holds none, e.g. a fifth finger that never got a
     * slot.
     */
    private int releasePointer(int pointerId) {
        int res = -1;

        for (int i = 0; i < SUPPORTED_FINGERS; i++) {
            if (pointerIds[i] == pointerId) {
                res = i;
                pointerIds[i] = -1;
                break;
            }
        }

        return res;
    }

    private void pressPointer(int pointerIndex, MotionEvent event) {
        int pointerId = event.getPointerId(pointerIndex);
        int pointerSeq = -1;

        // The lowest free slot wins: if fingers hold slots 0 and 2, a new finger takes slot 1.
        for (int i = 0; i < SUPPORTED_FINGERS; i++) {
            if (pointerIds[i] == -1) {
                pointerSeq = i;
                pointerIds[i] = pointerId;
                break;
            }
        }

        if (pointerSeq != -1) {
            listener.onTouchStarted(pointerSeq,
                    event.getX(pointerIndex),
                    event.getY(pointerIndex));
        }
    }

    private void liftPointer(int pointerIndex, MotionEvent event) {
        int pointerId = event.getPointerId(pointerIndex);

        int res = releasePointer(pointerId);
        if (res != -1) {
            listener.onTouchStopped(res,
                    event.getX(pointerIndex),
                    event.getY(pointerIndex));
        }
    }

    @Override
    protected final void handleTouchEvent(MotionEvent event) {
        int pointerIndex;
        int pointerSeq;

        // Masking drops the pointer-index bits, e.g. action 0x0105 becomes ACTION_POINTER_DOWN
        // with the pointer index (0x0105 & 0xff00) >> 8 = 1 read below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_MOVE:

                // Moves cover every pointer in the event; only pointers already holding a slot are
                // reported.
                for (pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {
                    int pointerId = event.getPointerId(pointerIndex);

                    pointerSeq = -1;
                    for (int i = 0; i < SUPPORTED_FINGERS; i++) {
                        if (pointerIds[i] == pointerId) {
                            pointerSeq = i;
                            break;
                        }
                    }

                    if (pointerSeq != -1) {
                        listener.onTouchMoved(pointerSeq,
                                event.getX(pointerIndex),
                                event.getY(pointerIndex));
                    }
                }
                break;

            // first pointer down
            case MotionEvent.ACTION_DOWN:
                // The index bits are zero for ACTION_DOWN, so this resolves to the first pointer.
                pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                pressPointer(pointerIndex, event);
                break;

            // non first pointer down
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                pressPointer(pointerIndex, event);
                break;

            // only last pointer up
            case MotionEvent.ACTION_UP:
                // Every pointer still in the event is lifted, and ones without a slot are skipped
                // by liftPointer.
                for (pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {
                    liftPointer(pointerIndex, event);
                }
                break;

            // non last pointer up
            case MotionEvent.ACTION_POINTER_UP:
                pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                liftPointer(pointerIndex, event);
                break;

            // all pointers are cancelled
            case MotionEvent.ACTION_CANCEL:
                // Cancel frees every slot held by the event's pointers and reports each as
                // cancelled rather than stopped.
                for (pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {
                    int pointerId = event.getPointerId(pointerIndex);

                    int res = releasePointer(pointerId);
                    if (res != -1) {
                        listener.onTouchCancelled(res,
                                event.getX(pointerIndex),
                                event.getY(pointerIndex));
                    }
                }
                break;
        }

    }
}
