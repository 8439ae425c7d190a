// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import android.graphics.Bitmap;

import com.tencent.map.lib.basemap.data.GeoPoint;

/** What a MapElement is built from. */
public class MapElementOptions {
    public GeoPoint position;
    public float alpha = 1.0f;
    public float anchorU = 0.5f;
    public float anchorV = 0.5f;
    public String iconKey;
    public Bitmap[] icons;
    public int rotation;
    public boolean flat;
    public int zIndex;
    public boolean pixelMode;
    public boolean avoidAnnotation;
    public boolean clockwise = true;
    public boolean fastLoad;
    public int level;

    public MapElementOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MapElementOptions withIcon(String key, Bitmap[] icons) {
        iconKey = key;
        this.icons = icons;
        return this;
    }
}
