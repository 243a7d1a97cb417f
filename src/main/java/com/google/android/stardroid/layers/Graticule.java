/*
 * Builds a sky grid out of mostly transparent polylines. Each meridian runs from the north pole
 * through the equator to the south pole, and each parallel is a closed ring of 37 points at one
 * latitude. The constructor builds all meridians and then all parallels into the shapes list,
 * which getShapes returns; nothing is ever added to the points list.
 */
package com.google.android.stardroid.layers;

import android.content.res.Resources;
import android.graphics.Color;

import com.google.android.stardroid.source.Shape;
import com.google.android.stardroid.source.primitives.Polyline;
import com.google.android.stardroid.units.Point3;
import com.google.android.stardroid.units.SphericalCoord;

import java.util.ArrayList;
import java.util.List;

class Graticule extends Shape {
    private final ArrayList shapes;
    private final ArrayList points;

    private static final int LINE_COLOR = Color.argb(50, 248, 239, 188);

    public Graticule(Resources resources, int meridians, int parallels) {
        shapes = new ArrayList();
        points = new ArrayList();

        for (int i = 0; i < meridians; i++) {
            Polyline curve = buildMeridian(i, meridians);
            shapes.add(curve);
        }
        for (int i = 0; i < parallels; i++) {
            Polyline line = buildParallel(i, parallels);
            shapes.add(line);
        }
    }


    private Polyline buildMeridian(int index, int meridians){
        Polyline Meridian = new Polyline(LINE_COLOR);
        int x=2;

        // Meridians are spaced evenly around the sphere: with 12 meridians, index 3 sits at
        // longitude 90.
        float lon = 360f * index / meridians;
        for (int i = 0; i < x; i++) {
            // With two steps this places latitudes 90 and 0; the closing point below adds -90,
            // where the longitude does not move the position.
            float lat = 90f - 180f * i / (x);
            SphericalCoord coord = new SphericalCoord(lon, lat);
            Meridian.coords.add(coord);
            Meridian.vertices.add(Point3.fromSpherical(coord));
        }

        float lat = -90f;
        SphericalCoord coord = new SphericalCoord(0f, lat);
        Meridian.coords.add(coord);
        Meridian.vertices.add(Point3.fromSpherical(coord));

        return Meridian;
    }

    private Polyline buildParallel(int index, int parallels){
        Polyline parallel = new Polyline(LINE_COLOR);

        // Parallels divide the sphere evenly and skip both poles: with 5 parallels the latitudes
        // are 60, 30, 0, -30 and -60.
        float lat = 90f - 180f * (index + 1f) / (parallels + 1f);
        // Places 36 points 10 degrees apart; the extra point at longitude 0 below repeats the
        // first one so the ring closes.
        for (int i = 0; i < 36; i++) {
            float lon = 360f * i / 36;
            SphericalCoord coord = new SphericalCoord(lon, lat);
            parallel.coords.add(coord);
            parallel.vertices.add(Point3.fromSpherical(coord));
        }

        float lon = 0f;
        SphericalCoord coord = new SphericalCoord(lon, lat);
        parallel.coords.add(coord);
        parallel.vertices.add(Point3.fromSpherical(coord));

        return parallel;
    }

    @Override
    public List getPoints() {
        return points;
    }

    @Override
    public List getShapes() {
        return shapes;
    }
}
