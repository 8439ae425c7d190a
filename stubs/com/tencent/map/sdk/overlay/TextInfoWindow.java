// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import com.tencent.tencentmap.mapsdk.maps.model.Marker;

/** The info window that shows the marker's title and snippet. */
public class TextInfoWindow extends InfoWindowBase {
    public TextInfoWindow(OverlayManager overlayManager, Marker marker) {
        super(overlayManager, marker);
    }
}
