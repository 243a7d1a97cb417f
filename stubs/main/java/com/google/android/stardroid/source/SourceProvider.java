// Stand-in for the bundled sky-view library's source provider: what a layer loads its sources from.
package com.google.android.stardroid.source;

import java.util.EnumSet;

public interface SourceProvider {
  SourceData getSourceData();

  /** The kinds of renderer update this provider's data needs besides the one a layer asks for. */
  EnumSet getUpdateTypes();
}
