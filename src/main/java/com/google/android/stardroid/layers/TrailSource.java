/*
 * Holds the trail's state: candidate points, returned as polygons, along with selected points,
 * parked spare points, neighbour groups and one image quad per selection. It starts with a single
 * candidate at longitude 0, latitude 0.01, and clearAll returns to that state. buildGrid creates
 * candidates around the first selected point and addImageQuad places a quad on the latest one;
 * both decide how to use the two range values from the reversed flag, which addImageQuad records.
 */
package com.google.android.stardroid.layers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.stardroid.source.PointSource;
import com.google.android.stardroid.source.Shape;
import com.google.android.stardroid.source.primitives.ImageQuad;
import com.google.android.stardroid.source.primitives.SphereVertex;
import com.google.android.stardroid.units.Axis;
import com.google.android.stardroid.units.Point3;
import com.google.android.stardroid.units.SphericalCoord;

import java.util.ArrayList;
import java.util.List;

class TrailSource extends Shape {
    final ArrayList pointList;
    final ArrayList spare;
    final ArrayList selected;
    /**
     * Each group is a list whose first element is the selected anchor, followed by its neighbours.
     */
    final ArrayList groups;
    private final Resources resources;
    private static final Axis UP_AXIS = new Axis(0.0f, 0.0f, 1.0f);
    private static final int HIGHLIGHT_COLOR = Color.argb(255, 255, 0, 0);
    private float density;
    private final List imageQuads;
    /**
     * Raw values from setRange; each reader puts them in order itself.
     */
    float rangeEnd, rangeStart;
    boolean reversed;
    private final int mode;

    public TrailSource(Resources resources, float density, int mode) {
        super();
        imageQuads = new ArrayList();
        pointList = new ArrayList();
        spare = new ArrayList();
        selected = new ArrayList();
        groups = new ArrayList();
        this.density = density;
        this.resources = resources;
        // Starts reversed, and buildGrid and getVertices use that until addImageQuad stores the
        // caller's choice.
        reversed = true;        
        this.mode = mode;
        addInitialPoint();
    }

    private void addInitialPoint() {
        pointList.add(new SphereVertex(0f, 0.01f, HIGHLIGHT_COLOR, 60));
    }

    /**
     * Moves the most recently selected point back to the potential list
     * and removes the associated image quad.
     **/
    final void popSelected() {
        // Needs at least one selection and one quad; undoing the last pick resets everything
        // through clearAll.
        PointSource lastSelected = (PointSource) selected.get(selected.size() - 1);
        pointList.add(lastSelected);
        selected.remove(lastSelected);
        imageQuads.remove(imageQuads.size() - 1);
        if(selected.isEmpty()) {
            clearAll();
        }
    }

    final void clearAll() {
        imageQuads.clear();
        selected.clear();
        pointList.clear();
        spare.clear();
        groups.clear();
        addInitialPoint();
    }

    void addImageQuad(Bitmap bitmap, boolean reversed) {
        this.reversed = reversed;
        float tmpRangeStart, tmpRangeEnd;
        // Reversed puts the larger range value in the quad's start: ranges 3 and 8 give start 8
        // and end 3, otherwise start 3 and end 8.
        if(reversed) {
            if(this.rangeEnd > this.rangeStart) {
                tmpRangeEnd = this.rangeStart;
                tmpRangeStart = this.rangeEnd;
            } else {
                tmpRangeEnd = this.rangeEnd;
                tmpRangeStart = this.rangeStart;
            }
        } else {
            if(this.rangeStart > this.rangeEnd) {
                tmpRangeEnd = this.rangeStart;
                tmpRangeStart = this.rangeEnd;
            } else {
                tmpRangeEnd = this.rangeEnd;
                tmpRangeStart = this.rangeStart;
            }
        }
        Point3 pos3 = ((PointSource) selected.get(selected.size() - 1)).getPosition();
        imageQuads.add(new ImageQuad(pos3, resources, bitmap, UP_AXIS, tmpRangeStart, tmpRangeEnd));
    }

    /**
     * Generates a set of points spaced out by the configured ranges
     * around the first selected point.
     */
    final void buildGrid() {
        float tmpLatRange, tmpLonRange;
        // Reversed uses the larger range for longitude spacing and the smaller for latitude;
        // otherwise the two swap.
        if(this.reversed) {
            if(this.rangeEnd > this.rangeStart) {
                tmpLonRange = this.rangeEnd;
                tmpLatRange = this.rangeStart;
            } else {
                tmpLonRange = this.rangeStart;
                tmpLatRange = this.rangeEnd;
            }
        } else {
            if(this.rangeStart > this.rangeEnd) {
                tmpLonRange = this.rangeEnd;
                tmpLatRange = this.rangeStart;
            } else {
                tmpLonRange = this.rangeStart;
                tmpLatRange = this.rangeEnd;
            }
        }
        SphericalCoord selectedPoint = SphericalCoord.fromPoint(((PointSource) selected.get(0)).getPosition());

        // Density 0.5 with ranges 20 and 10, reversed, gives offsetLon 10 and offsetLat 5.
        float offsetLon = (1 - density) * tmpLonRange;
        float offsetLat = (1 - density) * tmpLatRange;

        // Continuing that example, 90 / 5 gives 18; since 17 * 5 + 10 / 2 is not below 90, no row
        // is added, and ii runs from -17 to 17.
        int nParallels = (int) Math.floor(90 / (offsetLat));
        if((nParallels - 1) * offsetLat + tmpLatRange / 2.0f < 90.0f) {
            nParallels++;
        }

        for(int ii = -nParallels + 1; ii < nParallels; ++ii) {
            float vertLat = 0;
            // Outside mode 3 every row uses the selected latitude, and the return below ends the
            // loop after the first ring.
            if(mode != 3) {
                if(selectedPoint.lat == 0) {
                    selectedPoint.lat = 0.01f; // Avoid a latitude of exactly zero
                }
                vertLat = selectedPoint.lat;
            } else {
                // Mode 3 lays one row per latitude step and uses the selected point's own latitude
                // for the middle row.
                vertLat = ii * (offsetLat);
                if(vertLat == 0) {
                    vertLat = selectedPoint.lat;
                }
                if(vertLat < -90 || vertLat > 90) {
                    continue;
                }
            }

            // Falls from 1 at the equator to 0 at the poles, so rows nearer a pole get fewer
            // points: at latitude 45 it is 0.75, giving ceil(270 / 10) = 27 points when offsetLon
            // is 10.
            double cosVertLat = (-(Math.pow((double) (vertLat / 90), 2)) + 1);
            int maxNumVert = (int) Math.ceil((float) (cosVertLat * 360) / offsetLon);



            for(int i = 0; i < maxNumVert; i++) {

                // Mode 1 keeps only steps 0, 1 and the last; step 0 is the selected point and is
                // skipped below, which leaves one neighbour on each side.
                if(mode == 1 && i != 0 && i != 1 && i != maxNumVert - 1) {
                    continue;
                }

                // Longitudes are not wrapped and can exceed 360.
                float vertLon = i * 360.0f / maxNumVert + selectedPoint.lon;
                if(vertLon != selectedPoint.lon || vertLat != selectedPoint.lat) {
                    pointList.add(new SphereVertex(vertLon, vertLat, HIGHLIGHT_COLOR, 60));
                    if(mode != 3 && i == maxNumVert - 1) {
                        return;
                    }
                }

            }

        }

    }

    public void setRange(float rangeStart, float rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    @Override
    public List getImageQuads() {
        return imageQuads;
    }

    @Override
    public List getPolygons() {
        return pointList;
    }
}
