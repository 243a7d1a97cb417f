// Stand-in for the bundled sky-view library's renderer factory: one renderer per source kind, tagged
// with the layer type of the layer that asks.
package com.google.android.stardroid.renderer;

public interface RendererFactory {
  SourceRenderer createStaticRenderer(int layerType);

  SourceRenderer createPointRenderer(int layerType);

  SourceRenderer createLineRenderer(int layerType);

  SourceRenderer createGridRenderer(int layerType);
}
