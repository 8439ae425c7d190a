// Stand-in for the Tencent map SDK (a native map renderer that cannot run here); written from this app's callers, no vendor code.
package com.tencent.tencentmap.mapsdk.maps;

import android.location.Location;

/** The map calls activate when my-location is enabled and deactivate when it stops. */
public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
