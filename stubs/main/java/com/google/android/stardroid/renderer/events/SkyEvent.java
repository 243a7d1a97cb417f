// Stand-in for the bundled sky-view library's scene event: something posted to a scene.
package com.google.android.stardroid.renderer.events;

public abstract class SkyEvent {
}
