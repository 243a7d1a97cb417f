/*
 * Runnable that resets the photo module's timer when run, so the reset can be posted.
 */
package com.android.camera;

class ModuleTaskRunnable implements Runnable {
   final PhotoModule owner;

   ModuleTaskRunnable(PhotoModule owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      this.owner.resetTimer();
   }
}
