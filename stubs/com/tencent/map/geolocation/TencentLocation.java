// Stand-in for the Tencent location SDK (a device service); written from this app's callers, no vendor code. It hands on to Android's LocationManager.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    String getProvider();

    double getLatitude();

    double getLongitude();

    float getAccuracy();

    float getBearing();

    String getCity();
}
