// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import javax.microedition.khronos.opengles.GL10;

/** A marker's info window: keeps whether it shows and where; draws nothing. */
public abstract class InfoWindowBase {
    protected OverlayManager overlayManager;
    protected Marker marker;
    protected LatLng position;
    private boolean showing = false;

    protected InfoWindowBase(OverlayManager overlayManager, Marker marker) {
        this.overlayManager = overlayManager;
        this.marker = marker;
        this.position = marker == null ? null : marker.getPosition();
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void updateOptions(MarkerOptions options) {
    }

    public void refresh() {
    }

    public void setLevel(int level) {
    }

    public void onAnchorChanged() {
    }

    public void draw(GL10 gl) {
    }

    public void remove() {
        showing = false;
    }

    public void clear() {
        marker = null;
        overlayManager = null;
    }
}
