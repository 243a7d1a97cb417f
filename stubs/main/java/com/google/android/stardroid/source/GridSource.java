// Stand-in for the bundled sky-view library's grid source kind: the key of the grid renderer.
package com.google.android.stardroid.source;

public interface GridSource {
}
