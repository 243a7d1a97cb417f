// Stand-in for the bundled sky-view library's collection helper.
package com.google.android.stardroid.util;

import java.util.HashMap;

public class MapFactory {
  public static HashMap newHashMap() {
    return new HashMap();
  }
}
