// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.lib.basemap.data;

/** A screen point in pixels. */
public class DoublePoint {
    public double x;
    public double y;

    public DoublePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
