package com.google.android.stardroid.layers;

import android.content.res.Resources;

import com.google.android.stardroid.imagery.ImageSource;
import com.google.android.stardroid.renderer.UpdateType;
import com.google.android.stardroid.source.Shape;
import com.google.android.stardroid.source.primitives.ImageQuad;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Source of the current camera view: one image quad where the image source points, turned to the
 * screen's up and spanning the source's field of view each way. The quad holds the source's own
 * direction and up vectors, so it follows the sensors; its size is read when the data is read.
 */
public class ImageSourceLayer extends Shape {
  private final ImageSource source;
  private final Resources resources;

  public ImageSourceLayer(ImageSource source, Resources resources) {
    this.source = source;
    this.resources = resources;
  }

  @Override
  public List getImageQuads() {
    ArrayList quads = new ArrayList();
    float fov = source.getFieldOfView();
    quads.add(new ImageQuad(source.getDirection(), resources, null, source.getUp(), fov, fov));
    return quads;
  }

  /**
   * The quad moves whenever the source does, so its positions always need re-reading.
   */
  @Override
  public EnumSet getUpdateTypes() {
    return EnumSet.of(UpdateType.UpdatePositions);
  }
}
