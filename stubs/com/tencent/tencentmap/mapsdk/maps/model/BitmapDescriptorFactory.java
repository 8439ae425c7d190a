// Stand-in for the Tencent map SDK (a native map renderer that cannot run here); written from this app's callers, no vendor code.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Color;

import com.tencent.map.sdk.overlay.IconFormatter;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** A plain marker icon in the given hue (degrees). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(new IconFormatter("marker_" + hue, Color.HSVToColor(new float[]{hue, 1f, 1f})));
    }
}
