// Stand-in for the bundled sky-view library's static source kind: the key of the static renderer.
package com.google.android.stardroid.source;

public interface StaticSource {
}
