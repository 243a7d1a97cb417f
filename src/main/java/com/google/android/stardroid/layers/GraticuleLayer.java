/*
 * Sky layer whose only source provider is a Graticule built from the given meridian and parallel
 * counts; its reset task is disabled and it reports layer type -104.
 */
package com.google.android.stardroid.layers;

import android.content.res.Resources;

import java.util.ArrayList;

public class GraticuleLayer extends SourceLayer  {
    private final int meridians;
    private final int parallels;

    public GraticuleLayer(Resources resources, int meridians, int parallels) {
        super(resources, false);
    
        this.meridians = meridians;
        this.parallels = parallels;
    }

    @Override
    protected void loadLayers(ArrayList layers) {
        layers.add(new Graticule(getResources(), meridians, parallels));
    }

    @Override
    public int getLayerType() {
        return -104;
    }
}
