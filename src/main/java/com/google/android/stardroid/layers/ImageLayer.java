/*
 * Sky layer whose one provider is an ImageSourceLayer around the given ImageSource; reset is
 * enabled, so each initLayer also posts a ResetTask, and it reports layer type -105.
 */
package com.google.android.stardroid.layers;

import android.content.res.Resources;

import com.google.android.stardroid.imagery.ImageSource;

import java.util.ArrayList;

public class ImageLayer extends SourceLayer {
    private final ImageSource source;

    public ImageLayer(ImageSource source, Resources resources) {
        super(resources, true);
        this.source = source;
    }

    @Override
    protected void loadLayers(ArrayList layers) {
        layers.add(new ImageSourceLayer(source, getResources()));
    }

    @Override
    public int getLayerType() {
        return -105;
    }
}
