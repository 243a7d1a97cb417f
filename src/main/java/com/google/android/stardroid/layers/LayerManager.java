package com.google.android.stardroid.layers;

import com.google.android.stardroid.renderer.Scene;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Manages a group of layers.  Centralises common operations like causing layers
 * to be rebuilt or setting them visible.
 */
public class LayerManager {
  private final ArrayList layers = new ArrayList();
  
  public void addLayer(SkyLayer layer) {
    layers.add(layer);
  }
  
  public void rebuildAll() {
    for (Iterator iterator = layers.iterator(); iterator.hasNext();) {
      SkyLayer layer = (SkyLayer) iterator.next();
      layer.rebuild();
    }
  }

  /**
   * Each layer gets the scene before it is made visible, because setVisible does nothing on a
   * layer without a scene. Every layer ends up visible, whatever its previous state.
   */
  public void setScene(Scene scene) {
    for (Iterator iterator = layers.iterator(); iterator.hasNext();) {
      SkyLayer layer = (SkyLayer) iterator.next();
      layer.setScene(scene);
      layer.setVisible(true);
    }
  }
}
