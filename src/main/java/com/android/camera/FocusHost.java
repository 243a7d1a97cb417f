package com.android.camera;

public interface FocusHost
{
    public void cancelHandlerMessages();

    public void clearFocusAreas();

    /**
     * When this returns true, FocusManager drops back to UNLOCKED and cancels the pending
     * touch-focus reset.
     */
    public boolean isBusy();

    public void cancelFocus();
}
