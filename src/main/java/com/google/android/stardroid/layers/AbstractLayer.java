package com.google.android.stardroid.layers;

import android.content.res.Resources;

import com.google.android.stardroid.renderer.RenderContext;
import com.google.android.stardroid.renderer.RendererFactory;
import com.google.android.stardroid.renderer.Scene;
import com.google.android.stardroid.renderer.SourceRenderer;
import com.google.android.stardroid.renderer.events.SkyEvent;
import com.google.android.stardroid.source.GridSource;
import com.google.android.stardroid.source.LineSource;
import com.google.android.stardroid.source.PointSource;
import com.google.android.stardroid.source.StaticSource;
import com.google.android.stardroid.util.MapFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base for layers that keep one renderer per source type and push source lists to a scene. A
 * renderer is created only when its type first has something to render.
 */
public abstract class AbstractLayer implements SkyLayer {

  // Guards updates of the renderers against concurrent calls.
  private final ReentrantLock lock = new ReentrantLock();
  /**
   * Map of all source renderers, keyed by source type
   */
  private final HashMap renderers = MapFactory.newHashMap();

  private Scene scene;
  private boolean visible;

  private final Resources resources;

  protected Resources getResources() {
    return resources;
  }

  public AbstractLayer(Resources resources) {
    this.resources = resources;
  }

  @Override
  public void setScene(Scene scene) {
    // The old renderers belong to the previous scene, so they are dropped before initLayer fills
    // the layer again from the new one.
    renderers.clear();
    this.scene = scene;
    initLayer();
  }

  @Override
  public void setVisible(boolean visible) {
    lock.lock();
    try {
      // With no scene, nothing happens and the visible flag is not recorded.
      if (scene == null) return;
      // All renderer changes go into one render context and are applied together as a single
      // batch.
      RenderContext renderContext = scene.createRenderContext();
      for (Map.Entry entry : (Set<Map.Entry>) renderers.entrySet()) {
        ((SourceRenderer) entry.getValue()).setVisible(visible, renderContext);
      }
      scene.applyRenderContext(renderContext);
      this.visible = visible;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Events sent before a scene is set are dropped.
   */
  protected void sendEvent(SkyEvent event) {
    if (scene != null) {
      scene.postEvent(event);
    }
  }

  protected abstract void initLayer();

  protected abstract void refresh();

  /**
   * Updates all four source types within one render context. Nothing happens when no scene is set.
   * A null or empty list clears an existing renderer of that type.
   */
  protected void updateSources(ArrayList staticSources,
                               ArrayList pointSources,
                               ArrayList lineSources,
                               ArrayList gridSources,
                               EnumSet updateSet) {
    // If we have a valid scene
    if (scene != null) {
      lock.lock();
      try {
          
        RenderContext renderContext = scene.createRenderContext();

        updateSourceType(staticSources, updateSet, StaticSource.class, renderContext);
        updateSourceType(pointSources, updateSet, PointSource.class, renderContext);
        updateSourceType(lineSources, updateSet, LineSource.class, renderContext);
        updateSourceType(gridSources, updateSet, GridSource.class, renderContext);


        scene.applyRenderContext(renderContext);
      }
      finally {
          lock.unlock();
      }
    }
  }

  /**
   * Call the method on the appropriate renderer for the particular global
   * source type for us with associated parameter and renderContext.
   *
   * @param values the values to use as a parameter for the method call
   * @param updateSet the type of update, parameter for the method call
   * @param sourceType the class of the source type being updated
   * @param renderContext context object maintained by the renderer
   */
  private void updateSourceType(ArrayList values, EnumSet updateSet, Class sourceType, RenderContext renderContext) {
    SourceRenderer renderer = (SourceRenderer) renderers.get(sourceType);
    // An emptied renderer is kept, so a later non-empty list reuses it.
    if (values == null || values.isEmpty()) {
      // If there's nothing to render, but there is a renderer, it may still 
      // need to clear previous data
      if(renderer != null){
        renderer.update(Collections.emptyList(), updateSet, renderContext);
      }
      return;
    }
    
    // Found something to render, but no renderer for it. Create a new renderer
    if (renderer == null) {
      // The render context serves as the renderer factory here.
      renderer = createRenderer(sourceType, renderContext) ;
      renderers.put(sourceType, renderer);
    }
    
    // Render if there is a renderer.
    renderer.update(values, updateSet, renderContext);
  }

  /**
   * Maps a source class to its factory method and tags the renderer with this layer's type. Only
   * the four exact classes match, because equals is used. Any other class, including a subclass,
   * throws IllegalStateException.
   */
  SourceRenderer createRenderer(Class sourceType, RendererFactory rendererFactory) {
      SourceRenderer sourceRenderer ;
      if (sourceType.equals(GridSource.class)) {
          sourceRenderer = rendererFactory.createGridRenderer(getLayerType());
      } else if (sourceType.equals(StaticSource.class)) {
          sourceRenderer = rendererFactory.createStaticRenderer(getLayerType()); 
      } else if (sourceType.equals(LineSource.class)) {
          sourceRenderer = rendererFactory.createLineRenderer(getLayerType());
      } else if (sourceType.equals(PointSource.class)) {
          sourceRenderer = rendererFactory.createPointRenderer(getLayerType());
      } else { // Unknown source type
          throw new IllegalStateException("Unknown source type: " + sourceType);
      }
      
      return sourceRenderer ;
  }
}
