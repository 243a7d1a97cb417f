// Stand-in for the bundled sky-view library's shape: a provider that serves itself as its data, with
// every list empty and no update types until a subclass says otherwise.
package com.google.android.stardroid.source;

import com.google.android.stardroid.renderer.UpdateType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public abstract class Shape implements SourceProvider, SourceData {
  public SourceData getSourceData() {
    return this;
  }

  public EnumSet getUpdateTypes() {
    return EnumSet.noneOf(UpdateType.class);
  }

  public List getPoints() {
    return Collections.emptyList();
  }

  public List getImageQuads() {
    return Collections.emptyList();
  }

  public List getPolygons() {
    return Collections.emptyList();
  }

  public List getShapes() {
    return Collections.emptyList();
  }
}
