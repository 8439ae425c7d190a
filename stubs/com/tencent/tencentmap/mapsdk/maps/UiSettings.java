// Stand-in for the Tencent map SDK (a native map renderer that cannot run here); written from this app's callers, no vendor code.
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
    private int logoSize = 1;

    public void setLogoSize(int size) {
        logoSize = size;
    }
}
