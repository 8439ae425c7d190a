// Stand-in for the Tencent map SDK (a native map renderer that cannot run here); written from this app's callers, no vendor code.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.tencent.map.sdk.overlay.IconFormatter;

public class BitmapDescriptor {
    private final IconFormatter formatter;

    public BitmapDescriptor(IconFormatter formatter) {
        this.formatter = formatter;
    }

    public IconFormatter getFormater() {
        return formatter;
    }

    public Bitmap getBitmap(Resources resources) {
        return formatter.getBitmap(resources);
    }
}
