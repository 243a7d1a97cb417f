// Stand-in for the bundled sky-view library's source data: the four lists a provider serves.
package com.google.android.stardroid.source;

import java.util.List;

public interface SourceData {
  List getPoints();

  List getImageQuads();

  List getPolygons();

  List getShapes();
}
