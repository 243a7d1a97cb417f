/*
 * The layer manager drives scene, visibility and rebuild through these calls; getLayerType tags
 * each renderer made for the layer.
 */
package com.google.android.stardroid.layers;

import com.google.android.stardroid.renderer.Scene;

public interface SkyLayer {

  void setScene(Scene scene);
  
  void setVisible(boolean visibility);
  
  void rebuild();

  int getLayerType();
}
