/*
 * First-in, first-out queue of JPEG names and timestamps. addEntry appends a name built from the
 * timestamp, and pollEntry removes the oldest entry, returning null when the queue is empty.
 */
package com.android.camera;

import com.android.camera.util.CameraUtil;

import java.util.Vector;

public class NameDataQueue {
   private Vector<NameTimestampPair> entries = new Vector<NameTimestampPair>();

   public NameDataQueue() {
   }

   public void addEntry(long timestamp) {
      NameTimestampPair entry = new NameTimestampPair();
      entry.name = CameraUtil.createJpegName(timestamp);
      entry.timestamp = timestamp;
      this.entries.add(entry);
   }

   public NameTimestampPair pollEntry() {
      synchronized(this.entries) {
         // Holding the vector's lock across isEmpty and remove keeps the check and the removal
         // together against other synchronized Vector calls such as add.
         return !this.entries.isEmpty()?this.entries.remove(0):null;
      }
   }
}
