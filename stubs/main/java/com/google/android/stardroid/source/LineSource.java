// Stand-in for the bundled sky-view library's line source kind: the key of the line renderer.
package com.google.android.stardroid.source;

public interface LineSource {
}
