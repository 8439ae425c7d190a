// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import android.graphics.Rect;

import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.map.lib.basemap.data.GeoPoint;

/** A flat projection: center at the middle of the screen, e6PerPixel E6 units per pixel, north up. */
public class Projection {
    private final RenderEngine engine;
    public GeoPoint center = new GeoPoint();
    public double e6PerPixel = 10;

    public Projection(RenderEngine engine) {
        this.engine = engine;
    }

    public DoublePoint toScreenLocation(GeoPoint p) {
        Rect s = engine.screenRect;
        return new DoublePoint(s.width() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) / e6PerPixel,
                s.height() / 2.0 - (p.getLatitudeE6() - center.getLatitudeE6()) / e6PerPixel);
    }

    public DoublePoint toScreen(GeoPoint p) {
        return toScreenLocation(p);
    }

    public GeoPoint fromScreenLocation(DoublePoint p) {
        Rect s = engine.screenRect;
        return new GeoPoint((int) Math.round(center.getLatitudeE6() - (p.y - s.height() / 2.0) * e6PerPixel),
                (int) Math.round(center.getLongitudeE6() + (p.x - s.width() / 2.0) * e6PerPixel));
    }
}
