// Stand-in for the Tencent map SDK (a native map renderer that cannot run here); written from this app's callers, no vendor code.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MaskLayerOptions {
    private int color;
    private long animationDuration;
    private float zIndex;

    public MaskLayerOptions color(int argb) {
        color = argb;
        return this;
    }

    public MaskLayerOptions animationDuration(long millis) {
        animationDuration = millis;
        return this;
    }

    public MaskLayerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public int getColor() {
        return color;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    public float getZIndex() {
        return zIndex;
    }
}
