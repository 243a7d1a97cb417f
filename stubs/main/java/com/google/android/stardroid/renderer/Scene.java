// Stand-in for the bundled sky-view library's scene: it holds the renderers, applies batches of
// renderer changes (render contexts) whole and in order, and runs the events posted to it.
package com.google.android.stardroid.renderer;

import com.google.android.stardroid.renderer.events.SkyEvent;
import com.google.android.stardroid.renderer.events.Task;

import java.util.ArrayList;
import java.util.List;

public class Scene {
  private final ArrayList renderers = new ArrayList();

  public RenderContext createRenderContext() {
    return new RenderContext();
  }

  public synchronized void applyRenderContext(RenderContext renderContext) {
    renderContext.applyTo(renderers);
  }

  /** With no frame thread of its own, a plain scene runs a task at once. */
  public void postEvent(SkyEvent event) {
    if (event instanceof Task) {
      ((Task) event).run();
    }
  }

  /** The renderers that applied contexts have created, oldest first. */
  public synchronized List getRenderers() {
    return new ArrayList(renderers);
  }
}
