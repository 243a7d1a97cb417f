package com.android.camera;

/**
 * Hands one focus-move event from {@link AutoFocusMoveHandler} to its callback on the handler's
 * thread.
 */
class AutoFocusMoveRunnable implements Runnable {
    final AutoFocusMoveHandler handler;
    private final boolean moving;

    AutoFocusMoveRunnable(AutoFocusMoveHandler handler, boolean moving) {
        this.handler = handler;
        this.moving = moving;
    }

    @Override
    public void run() {
        handler.moveCallback.onAutoFocusMoving(moving, handler.camera);
    }
}
