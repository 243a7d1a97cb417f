/*
 * Drives an interactive trail on the sky: the user picks points from a candidate list, each pick
 * gets an image quad, and the new candidates are the nearest neighbours of the picked points. All
 * state lives in the TrailSource made by loadLayers. This class moves points between its
 * available, selected and spare lists, records neighbour groups, then rebuilds and refreshes the
 * source lists so the renderers see the change. getGroupIndices and getVertices export the
 * selection as index groups and flat coordinates.
 */
package com.google.android.stardroid.layers;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.google.android.stardroid.geometry.AngularDistance;
import com.google.android.stardroid.renderer.UpdateType;
import com.google.android.stardroid.source.PointSource;
import com.google.android.stardroid.units.Point3;
import com.google.android.stardroid.units.SphericalCoord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Lets the user select a trail of points and attach image quads to them.
 *
 */
public class TrailLayer extends SourceLayer {
    /**
     * Selected count at the last regroup in updateTexture; while the count stays the same, no
     * update is sent.
     */
    private int lastCount = 0;
    private TrailSource trail;
    private final float scale;
    private final int mode;


    public TrailLayer(Resources r, float scale, int mode) {
        super(r, false);
        this.scale = scale;
        this.mode = mode;
    }

    @Override
    protected void loadLayers(ArrayList layers) {
        // Each rebuild replaces the trail, which drops earlier selections and groups.
        trail = new TrailSource(getResources(), scale, mode);
        layers.add(trail);
    }

    @Override
    public int getLayerType() {
        return -106;
    }

    /**
     * Returns the trail's own list, so a caller's changes act directly on the layer.
     */
    public ArrayList getAvailable() {
        return trail.pointList;
    }

    public ArrayList getSelected() {
        return trail.selected;
    }

    /**
     * Moves the source from candidates to selected. No update is sent until undoSelection or
     * updateTexture.
     */
    public void selectSource(PointSource pointSource) {
        trail.selected.add(pointSource);
        trail.pointList.remove(pointSource);
    }

    public void undoSelection() {
        trail.popSelected();
        // When the last pick is undone, popSelected has already restored the single initial point,
        // so the lists are rebuilt and a full reset is sent; otherwise the smaller count makes
        // updateTexture regroup.
        if(trail.selected.isEmpty()) {
            rebuildSources();
            refresh();
        } else {
            updateWithoutBitmap();
        }
    }

    public void clearTrail() {
        trail.clearAll();
        // Only refills the source lists; the renderers see the cleared trail after the next
        // refresh, as reset does.
        rebuildSources();
    }

    public void reset() {
        clearTrail();
        refresh();
    }

    public void requestRefresh() {
        refresh();
    }

    public void setRange(float start, float end) {
        trail.setRange(start, end);
    }

    public void moveStartPoint(float x, float y, float z) {
        //Moves the first available point while nothing is selected
        if(trail.selected.size() == 0) {
            SphericalCoord spherePoint = SphericalCoord.fromPoint(new Point3(x, y, z));
            // Mode 3 pins the start point's latitude to 0.01, whatever the touch position.
            if (mode == 3) {            
                spherePoint.lat = 0.01f;
            }        
            if(trail.pointList.size() != 0) {
                ((PointSource) trail.pointList.get(0)).getPosition().setFromSpherical(spherePoint);
                collectUpdates(EnumSet.of(UpdateType.UpdatePositions));
            }
        }
    }

    public void updateTexture(Bitmap bitmap, boolean reversed) {

        if(bitmap != null) {
            // The quad goes on the most recently selected point, so selectSource must come first.
            trail.addImageQuad(bitmap, reversed);
        }
        int size = trail.selected.size();

        /* With a single selected point and no candidate points left,
        build a grid around the first selected point so the trail
        has points to render. */

        if(size == 1 && trail.pointList.size() == 0) {
            lastCount = 1;
            trail.buildGrid();
            recomputeGroups();
            rebuildSources();
            refresh();
        } else if(size != lastCount) {
            lastCount = size;
            recomputeGroups();
            rebuildSources();
            refresh();
        }
    }

    public void updateWithoutBitmap() {
        updateTexture(null, true);
    }

    /**
     * For each selected point, searches every known point except that one for neighbours. The
     * union of those neighbours, minus the selected points, becomes the new available list, and
     * the other candidates are parked in spare.
     */
    private void recomputeGroups() {
        List selected = this.trail.selected;
        List spare = this.trail.spare;
        List available = this.trail.pointList;
        List tail = new ArrayList(5);
        List newPointList = new ArrayList();
        for(Object selectedObject : selected) {
            PointSource anchor = (PointSource) selectedObject;
            tail.clear();
            tail.addAll(selected);
            tail.addAll(spare);
            tail.addAll(available);
            tail.remove(anchor);
            findNeighbors(newPointList, tail, anchor);
        }
        for(Object selectedObject : selected) {
            PointSource p = (PointSource) selectedObject;
            newPointList.remove(p);
        }
        // Old candidates are parked first, so points dropped from the neighbour set stay available
        // to later searches.
        spare.addAll(available);
        available.clear();
        available.addAll(newPointList);
        // Points that are candidates again are taken back out of spare, so a candidate is not also
        // held there.
        for(Object pointObject : available) {
            PointSource s = (PointSource) pointObject;
            spare.remove(s);
        }
    }


    /*
     * Finds the two nearest points on the anchor's latitude and the nearest
     * point on either side of it, records them as the anchor's group if it
     * has none yet and adds them to newPointList.
     */
    private void findNeighbors(List newPointList, List tail, PointSource anchor) {
        // n and cn are the nearest and second-nearest points on the anchor's latitude; above and
        // below are the nearest points with a higher and with a lower latitude.
        PointSource n = null, cn = null, above = null, below = null;
        double minDist = Double.MAX_VALUE;
        double cminDist = Double.MAX_VALUE;
        double aboveMinDist = Double.MAX_VALUE;
        double belowMinDist = Double.MAX_VALUE;
        SphericalCoord anchorCoord = SphericalCoord.fromPoint(anchor.getPosition());
        for(int i = 0; i < tail.size(); ++i) {
            PointSource tailpoint = (PointSource) tail.get(i);
            SphericalCoord tailCoord = SphericalCoord.fromPoint(tailpoint.getPosition());
            float latD = anchorCoord.lat - tailCoord.lat;
            double dist = AngularDistance.between(anchor, tailpoint);

            // Latitudes within 0.001 degree count as equal, so a point at 10.0005 is on the row of
            // an anchor at 10.
            if(latD >= -0.001f && latD <= 0.001f) {
                // A new nearest point demotes the old one to second place: distances 5 then 3
                // leave n at 3 and cn at 5.
                if(dist < minDist) {
                    cminDist = minDist;
                    cn = n;
                    minDist = dist;
                    n = tailpoint;
                } else if(dist < cminDist) {
                    cminDist = dist;
                    cn = tailpoint;
                }
            } else if(latD < 0f && dist < aboveMinDist) {
                aboveMinDist = dist;
                above = tailpoint;
            } else if(latD > 0f && dist < belowMinDist) {
                belowMinDist = dist;
                below = tailpoint;
            }
        }

        boolean thereIsGroup = false;
        // Add group
        for(int i = 0; i < this.trail.groups.size(); ++i) {
            ArrayList tmp = (ArrayList) this.trail.groups.get(i);
            PointSource firstPointInGroup = (PointSource) tmp.get(0);
            if(firstPointInGroup == anchor) {
                thereIsGroup = true;
                break;
            }
        }
        if(!thereIsGroup) {
            ArrayList group = new ArrayList();
            group.add(anchor);
            if(n != null) {
                group.add(n);
            }
            if(cn != null) {
                group.add(cn);
            }
            if(above != null) {
                group.add(above);
            }
            if(below != null) {
                group.add(below);
            }
            this.trail.groups.add(group);
        }

        // contains keeps a neighbour shared by two anchors from being listed twice.
        if(n != null && !newPointList.contains(n)) {
            newPointList.add(n);
        }
        if(cn != null && !newPointList.contains(cn)) {
            newPointList.add(cn);
        }
        if(above != null && !newPointList.contains(above)) {
            newPointList.add(above);
        }
        if(below != null && !newPointList.contains(below)) {
            newPointList.add(below);
        }
    }

    /**
     * Returns the indices of each group's selected points, each group
     * followed by -1.
     */
    public int[] getGroupIndices() {
        ArrayList temp = new ArrayList();
        for(int i = 0; i < this.trail.groups.size(); i++) {
            // Positions are taken from the current selected list, and neighbours that are not
            // selected are left out: selected [A, B] with group [A, C, B] gives 0, 1, -1.
            temp.add(this.trail.selected.indexOf(((ArrayList) this.trail.groups.get(i)).get(0)));
            for(int j = 1; j < ((ArrayList) this.trail.groups.get(i)).size(); j++) {
                PointSource gp = (PointSource) ((ArrayList)this.trail.groups.get(i)).get(j);
                if(this.trail.selected.contains(gp)) {
                    temp.add(this.trail.selected.indexOf(gp));
                }
            }
            temp.add(-1);
        }

        int[] res = new int[temp.size()];
        for(int i = 0; i < temp.size(); i++) {
            res[i] = (Integer) temp.get(i);
        }
        return res;
    }

    /**
     * Returns the vertices in a float array with format [x1,y1,x2,y2,... xi,yi,range1,range2]
     * where i is the number of selected points. The longitudes run on without a break from the
     * one after the widest empty arc between them, so points on both sides of longitude 0 stay
     * neighbours: 354, 30 and 66 give 354, 390 and 426.
     *
     * @return Indexed vertices as float array
     */
    public float[] getVertices() {
        // Holds two slots per selected point plus two for the range; with nothing selected, only
        // the range is returned.
        float[] verts = new float[2 * this.trail.selected.size() + 2];
        float[] lons = new float[this.trail.selected.size()];
        SphericalCoord coord;
        for(int i = 0; i < this.trail.selected.size(); i++) {
            coord = SphericalCoord.fromPoint(((PointSource) trail.selected.get(i)).getPosition());
            verts[2 * i] = lons[i] = coord.lon;
            verts[2 * i + 1] = coord.lat;
        }
        Arrays.sort(lons);
        float start = 0, widestGap = -1;
        for(int i = 0; i < lons.length; i++) {
            // For the first sorted longitude the gap wraps round from the last one minus 360. With
            // 10, 200 and 350 the gaps are 20, 190 and 150, so start is 200 and 10 becomes 370.
            float gap = lons[i] - (i == 0 ? lons[lons.length - 1] - 360 : lons[i - 1]);
            // Strict comparison keeps the earliest of equally wide gaps; a single point gives a
            // gap of 360 and is not shifted.
            if(gap > widestGap) {
                widestGap = gap;
                start = lons[i];
            }
        }
        for(int i = 0; i < lons.length; i++) {
            if(verts[2 * i] < start) {
                verts[2 * i] += 360;
            }
        }

        int i = 2 * this.trail.selected.size();
        // Reversed trails list the larger range value first, others the smaller: ranges 2 and 5
        // give 5, 2 or 2, 5, the same order addImageQuad uses.
        if(this.trail.reversed) {
            if(this.trail.rangeEnd > this.trail.rangeStart) {
                verts[i++] = this.trail.rangeEnd;
                verts[i] = this.trail.rangeStart;
            } else {
                verts[i++] = this.trail.rangeStart;
                verts[i] = this.trail.rangeEnd;
            }
        } else {
            if(this.trail.rangeStart > this.trail.rangeEnd) {
                verts[i++] = this.trail.rangeEnd;
                verts[i] = this.trail.rangeStart;
            } else {
                verts[i++] = this.trail.rangeStart;
                verts[i] = this.trail.rangeEnd;
            }
        }
        return verts;
    }
}
