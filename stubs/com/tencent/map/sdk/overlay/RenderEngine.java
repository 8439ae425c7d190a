// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import android.graphics.Rect;

/** Ties the native renderer and engine, the screen, the projection and the drawn overlays together. */
public class RenderEngine {
    public final MapJni jni = new MapJni();
    public NativeRenderer nativeRenderer = new NativeRenderer(jni);
    public NativeMapEngine mapEngine = new NativeMapEngine(jni);
    public Rect screenRect = new Rect(0, 0, 1080, 1920);
    public final Projection projection = new Projection(this);
    public final ElementContainer container = new ElementContainer();
    public IdMap<Integer, Integer> borderLineIds;
    /** The GL context elements are made in; the stand-in engine is its own. */
    public RenderEngine glContext = this;
    /** Frames asked for: nothing is drawn. */
    public void requestRender() {
    }
}
