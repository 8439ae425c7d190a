// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.engine.jni.models;

import android.graphics.Point;

/** A polygon handed to the native engine: points as (longitudeE6, latitudeE6), colours as RGBA. */
public class Polygon2D {
    public int polygonId;
    public int borldLineId;
    public int[] color;
    public int[] borderColor;
    public float borderWidth;
    public int polygonMode;
    public float zIndex;
    public int level;
    public Point[] points;
}
