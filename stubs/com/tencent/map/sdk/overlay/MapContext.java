// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import android.content.Context;
import android.content.res.Resources;

import com.tencent.map.lib.basemap.data.GeoPoint;

/** What overlays see of their map: the host (under both names the overlays use), resources and a lock. */
public class MapContext {
    public final OverlayHost host;
    public final OverlayHost overlayHost;
    public final Resources resources;
    public final Object lock = new Object();
    public String infoWindowMarkerId = "";

    public MapContext(Context context, OverlayHost host) {
        this.host = host;
        this.overlayHost = host;
        this.resources = context.getResources();
    }

    public GeoPoint getCenter() {
        return new GeoPoint(host.renderEngine.projection.center);
    }

    public void setInfoWindowMarkerId(String id) {
        infoWindowMarkerId = id;
    }

    public void refresh() {
        host.renderEngine.requestRender();
    }
}
