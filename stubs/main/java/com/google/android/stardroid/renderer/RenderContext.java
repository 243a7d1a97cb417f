// Stand-in for the bundled sky-view library's render context: one batch of renderer changes. The
// renderers it creates and the changes made through it reach the scene together, when the scene
// applies the context.
package com.google.android.stardroid.renderer;

import com.google.android.stardroid.source.GridSource;
import com.google.android.stardroid.source.LineSource;
import com.google.android.stardroid.source.PointSource;
import com.google.android.stardroid.source.StaticSource;

import java.util.ArrayList;
import java.util.List;

public class RenderContext implements RendererFactory {
  private final ArrayList created = new ArrayList();
  private final ArrayList changes = new ArrayList();

  public SourceRenderer createStaticRenderer(int layerType) {
    return create(StaticSource.class, layerType);
  }

  public SourceRenderer createPointRenderer(int layerType) {
    return create(PointSource.class, layerType);
  }

  public SourceRenderer createLineRenderer(int layerType) {
    return create(LineSource.class, layerType);
  }

  public SourceRenderer createGridRenderer(int layerType) {
    return create(GridSource.class, layerType);
  }

  private SourceRenderer create(Class sourceType, int layerType) {
    SourceRenderer renderer = new SourceRenderer(sourceType, layerType);
    created.add(renderer);
    return renderer;
  }

  void add(Runnable change) {
    changes.add(change);
  }

  /** Adds the new renderers to the scene's list, then makes every change in order; once only. */
  void applyTo(List renderers) {
    renderers.addAll(created);
    for (Object change : changes) {
      ((Runnable) change).run();
    }
    created.clear();
    changes.clear();
  }
}
