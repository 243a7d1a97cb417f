// Stand-in for the bundled sky-view library's image quad: a bitmap centred on a direction, turned so
// that its top is towards the up axis, spanning width by height degrees. It keeps the vectors it is
// given, so a quad made on a moving direction moves with it.
package com.google.android.stardroid.source.primitives;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.google.android.stardroid.units.Axis;
import com.google.android.stardroid.units.Point3;

public class ImageQuad {
  public final Point3 position;
  public final Bitmap bitmap;
  public final Axis up;
  public final float width;
  public final float height;

  public ImageQuad(Point3 position, Resources resources, Bitmap bitmap, Axis up, float width,
      float height) {
    this.position = position;
    this.bitmap = bitmap;
    this.up = up;
    this.width = width;
    this.height = height;
  }
}
