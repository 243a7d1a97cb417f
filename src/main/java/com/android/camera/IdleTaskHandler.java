/*
 * Idle handler that flushes the image saver once the message queue goes idle.
 */
package com.android.camera;

import android.os.MessageQueue;

class IdleTaskHandler implements MessageQueue.IdleHandler {
   final PhotoModule module;

   IdleTaskHandler(PhotoModule module) {
      this.module = module;
   }

   @Override
   public boolean queueIdle() {
      ImageSaver.flush();
      // Returning false removes this handler after a single run.
      return false;
   }
}
