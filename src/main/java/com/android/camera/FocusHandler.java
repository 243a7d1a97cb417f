/*
 * Runs FocusManager's delayed touch-focus reset on the given looper. A RESET_TOUCH_FOCUS message
 * cancels autofocus, and every other message code is ignored.
 */
package com.android.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class FocusHandler extends Handler {
    final FocusManager focusManager;

    public FocusHandler(FocusManager manager, Looper mainLooper) {
        super(mainLooper);
        this.focusManager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case FocusManager.RESET_TOUCH_FOCUS:
                focusManager.cancelAutoFocus();
                break;
        }
    }
}
