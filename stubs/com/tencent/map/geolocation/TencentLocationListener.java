// Stand-in for the Tencent location SDK (a device service); written from this app's callers, no vendor code. It hands on to Android's LocationManager.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    /** error is TencentLocation.ERROR_OK (0) for a fix. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
