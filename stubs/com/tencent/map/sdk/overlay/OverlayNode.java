// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

/** Common overlay state: visibility, z-index, level, colours, and a dirty flag for the engine. */
public abstract class OverlayNode {
    protected boolean visible = true;
    protected boolean dirty = false;
    protected float zIndex = 0;
    protected int level = 0;
    protected int fillColor;
    protected int strokeColor;
    protected float strokeWidth;

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public boolean onTap(float screenX, float screenY) {
        return false;
    }

    public void clear() {
    }

    public void update() {
    }

    public void remove() {
    }
}
