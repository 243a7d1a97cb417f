/*
 * Mutable holder that pairs a generated JPEG name with the timestamp it was built from.
 */
package com.android.camera;

public class NameTimestampPair {
   public String name;
   public long timestamp;

   public NameTimestampPair() {
   }
}
