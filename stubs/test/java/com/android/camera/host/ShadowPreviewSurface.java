package com.android.camera.host;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for the display's preview surface (host side, Robolectric shadow of TextureView).
 * Robolectric has no hardware rendering, so a TextureView never gets its SurfaceTexture; this
 * shadow hands its listener one as soon as the view has a size, and takes it back when the view
 * leaves the window, as the platform does.
 */
@Implements(TextureView.class)
public class ShadowPreviewSurface extends ShadowTextureView {
    @RealObject
    private TextureView view;
    private SurfaceTexture surface;

    private TextureView.SurfaceTextureListener listener() {
        return ReflectionHelpers.getField(view, "mListener");
    }

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        reflector(TextureViewReflector.class, view).onSizeChanged(width, height, oldWidth, oldHeight);
        if (surface == null && width > 0 && height > 0 && listener() != null) {
            surface = new SurfaceTexture(false);
            listener().onSurfaceTextureAvailable(surface, width, height);
        } else if (surface != null && listener() != null) {
            listener().onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        return surface;
    }

    @Implementation
    protected void onDetachedFromWindowInternal() {
        if (surface != null && listener() != null && listener().onSurfaceTextureDestroyed(surface)) {
            surface.release();
        }
        surface = null;
        reflector(TextureViewReflector.class, view).onDetachedFromWindowInternal();
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);

        @Direct
        void onDetachedFromWindowInternal();
    }
}
