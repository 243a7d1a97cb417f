// Stand-in for the bundled sky-view library's source renderer. Nothing is drawn (no GL here): it keeps
// what it is given -- its source kind, layer type, visibility, latest sources and update kinds --
// taking each change when the render context that carries it is applied.
package com.google.android.stardroid.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class SourceRenderer {
  private final Class sourceType;
  private final int layerType;
  private boolean visible;
  private List sources = Collections.emptyList();
  private EnumSet updateTypes = EnumSet.noneOf(UpdateType.class);

  SourceRenderer(Class sourceType, int layerType) {
    this.sourceType = sourceType;
    this.layerType = layerType;
  }

  public void setVisible(final boolean visible, RenderContext context) {
    context.add(new Runnable() {
      public void run() {
        SourceRenderer.this.visible = visible;
      }
    });
  }

  /** The list is copied now; the sources themselves are kept, so their positions stay live. */
  public void update(List sources, EnumSet updateTypes, RenderContext context) {
    final List copy = Collections.unmodifiableList(new ArrayList(sources));
    final EnumSet types = updateTypes.clone();
    context.add(new Runnable() {
      public void run() {
        SourceRenderer.this.sources = copy;
        SourceRenderer.this.updateTypes = types;
      }
    });
  }

  public Class getSourceType() {
    return sourceType;
  }

  public int getLayerType() {
    return layerType;
  }

  public boolean isVisible() {
    return visible;
  }

  public List getSources() {
    return sources;
  }

  /** The update kinds of the latest update. */
  public EnumSet getUpdateTypes() {
    return updateTypes;
  }
}
