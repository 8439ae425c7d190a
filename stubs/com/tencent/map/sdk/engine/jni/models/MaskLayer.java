// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.engine.jni.models;

/** A full-screen colour layer handed to the native renderer. */
public class MaskLayer {
    public int[] color;
    public int width;
    public int height;
    public float zIndex;
    public int layer;
}
