package com.android.camera;

/**
 * Owner of an action that a {@link ForwardingRunnable} runs later.
 */
public interface DeferredActionHost {
    void runDeferredAction();
}
