/*
 * Gathers points, image quads, polygons and shapes from the layer's source providers into four
 * lists and pushes them to the renderers through updateSources. rebuild reloads the providers and
 * appends their data, then initLayer sends a reset update. rebuildSources empties the lists and
 * refills them from the current providers without reloading them. Every update passes through
 * collectUpdates, which adds each provider's update types to the requested set.
 */
package com.google.android.stardroid.layers;

import android.content.res.Resources;

import com.google.android.stardroid.renderer.UpdateType;
import com.google.android.stardroid.source.SourceData;
import com.google.android.stardroid.source.SourceProvider;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;

public abstract class SourceLayer extends AbstractLayer {
  private final ArrayList pointSources = new ArrayList();
  private final ArrayList imageSources = new ArrayList();
  private final ArrayList lineSources = new ArrayList();
  private final ArrayList shapeSources = new ArrayList();
  /**
   * Keep a reference to each provider for this layer.
   */
  private final ArrayList layers = new ArrayList();

  private final boolean resetEnabled;
  private ResetTask resetTask;

  public SourceLayer(Resources resources, boolean resetEnabled) {
    super(resources);
    this.resetEnabled = resetEnabled;
  }

  public synchronized void rebuild() {
    layers.clear();
    loadLayers(layers);
    for (Iterator iterator = layers.iterator(); iterator.hasNext();) {
      SourceProvider layer = (SourceProvider) iterator.next();
      SourceData data = layer.getSourceData();
      pointSources.addAll(data.getPoints());
      imageSources.addAll(data.getImageQuads());
      lineSources.addAll(data.getPolygons());
      shapeSources.addAll(data.getShapes());
    }
    // Runs only once the four lists hold the new data, because it dispatches them straight away.
    initLayer();
  }

  public synchronized void rebuildSources() {
      pointSources.clear();
      imageSources.clear();
      lineSources.clear();
      shapeSources.clear();
      for (Iterator iterator = layers.iterator(); iterator.hasNext();) {
          SourceProvider layer = (SourceProvider) iterator.next();
          SourceData data = layer.getSourceData();
          pointSources.addAll(data.getPoints());
          imageSources.addAll(data.getImageQuads());
          lineSources.addAll(data.getPolygons());
          shapeSources.addAll(data.getShapes());
      }
  }

  protected abstract void loadLayers(ArrayList layers);
  
  protected void initLayer() {
    collectUpdates(EnumSet.of(UpdateType.Reset));
    if (resetEnabled) {
      // A single ResetTask is made and reused on every later initLayer.
      if (resetTask == null) {
        resetTask = new ResetTask(this);
      }
      sendEvent(resetTask);
    }
  }

  /**
   * Run by ResetTask; without Reset in the set, an update goes out only if some provider asks for
   * one.
   */
  protected void clearSources() {
    collectUpdates(EnumSet.noneOf(UpdateType.class));
  }

  /**
   * Changes the set it is given; when neither the caller nor any provider asks for an update type,
   * nothing is sent.
   */
  protected synchronized void collectUpdates(EnumSet set) {
    for (Iterator iterator = layers.iterator(); iterator.hasNext();) {
      SourceProvider layer = (SourceProvider) iterator.next();
      set.addAll(layer.getUpdateTypes());
    }
    if (!set.isEmpty()) {
      dispatchUpdates(set);
    }
  }

  @Override
  protected void refresh() {
    collectUpdates(EnumSet.of(UpdateType.Reset));
  }
  
  private final void dispatchUpdates(EnumSet update) {
    super.updateSources(pointSources, lineSources, shapeSources, imageSources, update);
  }
}
