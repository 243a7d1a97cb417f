package com.android.camera;

/**
 * A {@link Runnable} that simply forwards the {@link Runnable#run()} call to
 * another object.
 */
class ForwardingRunnable implements Runnable {
    final DeferredActionHost target;

    ForwardingRunnable(DeferredActionHost target) {
        this.target = target;
    }

    /**
     * Every run() forwards to the same target, so one instance can be posted many times.
     */
    @Override
    public void run() {
        target.runDeferredAction();
    }
}
