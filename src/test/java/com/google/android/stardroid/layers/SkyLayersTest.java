/*
 * Checks that layers reach the scene's renderers with the right sources. A layer goes into a
 * LayerManager, is rebuilt, and is then given the scene; each test looks a renderer up by layer
 * type and source kind. The scene's view is never attached, so no frames run, while tasks posted
 * to the scene wait on the main looper until it is idled. Tests that loop over modes build a new
 * scene each pass, because the lookup returns the oldest matching renderer.
 */
package com.google.android.stardroid.layers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.google.android.stardroid.b.d;
import com.google.android.stardroid.d.as;
import com.google.android.stardroid.d.n;
import com.google.android.stardroid.renderer.SourceRenderer;
import com.google.android.stardroid.renderer.UpdateType;
import com.google.android.stardroid.source.GridSource;
import com.google.android.stardroid.source.LineSource;
import com.google.android.stardroid.source.PointSource;
import com.google.android.stardroid.source.primitives.ImageQuad;
import com.google.android.stardroid.source.primitives.Polyline;
import com.google.android.stardroid.units.Point3;
import com.google.android.stardroid.units.SphericalCoord;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkyLayersTest {
  private final Resources res = RuntimeEnvironment.getApplication().getResources();
  /**
   * JUnit makes a new instance per test, so each test starts with an empty scene.
   */
  private n scene = newScene();

  private n newScene() {
    return new n(new as(res), new GLSurfaceView(RuntimeEnvironment.getApplication()));
  }

  /**
   * Returns the first match in creation order and fails the test when none matches.
   */
  private SourceRenderer renderer(int layerType, Class kind) {
    for (Object r : scene.getRenderers()) {
      SourceRenderer renderer = (SourceRenderer) r;
      if (renderer.getLayerType() == layerType && renderer.getSourceType() == kind) return renderer;
    }
    throw new AssertionError("no renderer " + kind + " for " + layerType);
  }

  /**
   * The layer is added and rebuilt before it gets the scene, the same order the graticule test
   * uses.
   */
  private TrailLayer trail(int mode) {
    TrailLayer trail = new TrailLayer(res, 0.4f, mode);
    LayerManager layers = new LayerManager();
    layers.addLayer(trail);
    layers.rebuildAll();
    layers.setScene(scene);
    return trail;
  }

  private static SphericalCoord at(Object source) {
    return SphericalCoord.fromPoint(((PointSource) source).getPosition());
  }

  @Test
  public void graticuleLinesReachTheLineRenderer() {
    LayerManager layers = new LayerManager();
    layers.addLayer(new GraticuleLayer(res, 24, 19));
    layers.rebuildAll();
    layers.setScene(scene);
    SourceRenderer lines = renderer(-104, LineSource.class);
    assertTrue(lines.isVisible());
    // 24 meridians plus 19 parallels make 43 lines, meridians first.
    assertEquals(43, lines.getSources().size());
    // Meridian 6 of 24 crosses the equator at longitude 90; parallel 9 of 19 is the equator.
    Point3 crossing = (Point3) ((Polyline) lines.getSources().get(6)).vertices.get(1);
    assertEquals(1f, crossing.y, 1e-6f);
    SphericalCoord equator = SphericalCoord.fromPoint(
        (Point3) ((Polyline) lines.getSources().get(24 + 9)).vertices.get(9));
    assertEquals(90f, equator.lon, 1e-4f);
    assertEquals(0f, equator.lat, 1e-4f);
  }

  @Test
  public void startPointFollowsMoveStartPoint() {
    for (int mode = 2; mode <= 3; mode++) {
      scene = newScene();
      TrailLayer trail = trail(mode);
      List points = renderer(-106, PointSource.class).getSources();
      assertEquals(1, points.size());
      // Before any move, the start point sits just off latitude 0.
      assertEquals(0.01f, at(points.get(0)).lat, 1e-5f);
      Point3 p = Point3.fromSpherical(new SphericalCoord(45, 30));
      // Moves to longitude 45, latitude 30; mode 3 keeps the latitude at 0.01, while mode 2 takes
      // 30.
      trail.moveStartPoint(p.x, p.y, p.z);
      // Looked up again to check the same renderer now flags a position update.
      SourceRenderer renderer = renderer(-106, PointSource.class);
      assertTrue(renderer.getUpdateTypes().contains(UpdateType.UpdatePositions));
      SphericalCoord moved = at(renderer.getSources().get(0));
      assertEquals(45f, moved.lon, 1e-3f);
      assertEquals(mode == 3 ? 0.01f : 30f, moved.lat, 1e-3f);
    }
  }

  @Test
  public void selectingAndUpdatingTextureOffersNewCandidatesByMode() {
    Bitmap frame = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
    // Mode, then candidates after the first and after the second frame: mode 1 keeps 3 vertices of
    // the ring around the first point, mode 2 the whole ring, mode 3 rows up to the poles.
    int[][] expected = {{1, 2, 1}, {2, 2, 2}, {3, 4, 6}};
    for (int[] row : expected) {
      scene = newScene();
      TrailLayer trail = trail(row[0]);
      // The vertices below end with these two values in reverse order, 40 then 50.
      trail.setRange(50, 40);
      trail.selectSource((PointSource) trail.getAvailable().get(0));
      trail.updateTexture(frame, false);
      assertEquals(row[1], trail.getAvailable().size());
      assertEquals("[0, -1]", Arrays.toString(trail.getGroupIndices()));
      trail.selectSource((PointSource) trail.getAvailable().get(0));
      trail.updateTexture(frame, false);
      assertEquals(row[2], renderer(-106, PointSource.class).getSources().size());
      // The point renderer shows exactly the current candidates.
      assertEquals(trail.getAvailable(), renderer(-106, PointSource.class).getSources());
      assertEquals("[0, 1, -1, 1, 0, -1]", Arrays.toString(trail.getGroupIndices()));
      // The second point is one longitude step (0.6 of the smaller range) east; ranges come last.
      assertArrayEquals(new float[] {0, 0.01f, 24, 0.01f, 40, 50}, trail.getVertices(), 1e-4f);
      // Two frames give two grid sources.
      assertEquals(2, renderer(-106, GridSource.class).getSources().size());
    }
  }

  @Test
  public void imageLayerShowsTheCameraViewAndItsResetTaskResendsIt() {
    d source = new d(130f);
    ImageLayer layer = new ImageLayer(source, res);
    layer.rebuild();
    layer.setScene(scene);
    SourceRenderer view = renderer(-105, GridSource.class);
    ImageQuad quad = (ImageQuad) view.getSources().get(0);
    // Same object, so pointing updates move the quad without being resent.
    assertSame(source.getDirection(), quad.position);
    // The quad's height is d's 130 degree field of view.
    assertEquals(130f, quad.height, 0f);
    assertTrue(view.getUpdateTypes().contains(UpdateType.Reset));
    // Idling runs the task posted to the scene, after which only position updates remain flagged.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(EnumSet.of(UpdateType.UpdatePositions), view.getUpdateTypes());
  }
}
