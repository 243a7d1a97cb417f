// Stand-in for the bundled sky-view library's renderer update kinds: Reset replaces what a renderer
// draws, UpdatePositions re-reads the positions of what it already has.
package com.google.android.stardroid.renderer;

public enum UpdateType {
  Reset,
  UpdatePositions
}
