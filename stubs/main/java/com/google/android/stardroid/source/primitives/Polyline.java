// Stand-in for the bundled sky-view library's polyline: a coloured line through its vertices.
package com.google.android.stardroid.source.primitives;

import com.google.android.stardroid.source.LineSource;

import java.util.ArrayList;

public class Polyline implements LineSource {
  public final int color;
  /** The vertices' coordinates and, at the same index, their positions. */
  public final ArrayList coords = new ArrayList();
  public final ArrayList vertices = new ArrayList();

  public Polyline(int color) {
    this.color = color;
  }
}
