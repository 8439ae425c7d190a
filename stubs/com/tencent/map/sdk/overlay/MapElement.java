// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.map.lib.basemap.data.GeoPoint;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * An icon element of the renderer: keeps the last values it was given and draws nothing. Its screen
 * box is the icon (scaled) placed at the projected position by the anchor; a tap inside it hits.
 * In pixel mode the position holds screen y/x instead of latitude/longitude.
 */
public class MapElement {
    private static final AtomicInteger ids = new AtomicInteger();
    private final int id = ids.incrementAndGet();
    private final RenderEngine engine;
    public GeoPoint position;
    public float anchorU, anchorV, alpha, scaleX = 1, scaleY = 1;
    public String iconKey;
    public Bitmap[] icons;
    public int rotation, level, zIndex;
    public boolean pixelMode;
    public boolean visible = true;
    public boolean removed = false;

    public MapElement(RenderEngine glContext, MapElementOptions o) {
        engine = glContext;
        position = o.position == null ? null : new GeoPoint(o.position);
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        alpha = o.alpha;
        iconKey = o.iconKey;
        icons = o.icons;
        rotation = o.rotation;
        level = o.level;
        zIndex = o.zIndex;
        pixelMode = o.pixelMode;
    }

    public int getId() {
        return id;
    }

    public void setPosition(GeoPoint p) {
        position = p == null ? null : new GeoPoint(p);
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setIcon(String key, Bitmap[] icons) {
        iconKey = key;
        this.icons = icons;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setPixelMode(boolean pixelMode) {
        this.pixelMode = pixelMode;
    }

    /** A drawn element is on the map (again). */
    public void draw(GL10 gl) {
        removed = false;
    }

    public void remove() {
        removed = true;
    }

    public boolean onTap(float x, float y) {
        return visible && !removed && getScreenBound(engine.projection).contains((int) x, (int) y);
    }

    public Rect getScreenBound(Projection projection) {
        if (position == null) {
            return new Rect();
        }
        DoublePoint p = pixelMode ? new DoublePoint(position.getLongitudeE6(), position.getLatitudeE6())
                : projection.toScreenLocation(position);
        Bitmap icon = icons == null || icons.length == 0 ? null : icons[0];
        float w = icon == null ? 0 : icon.getWidth() * scaleX;
        float h = icon == null ? 0 : icon.getHeight() * scaleY;
        int left = (int) (p.x - anchorU * w);
        int top = (int) (p.y - anchorV * h);
        return new Rect(left, top, left + (int) w, top + (int) h);
    }

    /** The screen box in E6 units: left/right longitudes, top/bottom latitudes. */
    public Rect getBoundingRect(Projection projection) {
        Rect s = getScreenBound(projection);
        GeoPoint a = projection.fromScreenLocation(new DoublePoint(s.left, s.top));
        GeoPoint b = projection.fromScreenLocation(new DoublePoint(s.right, s.bottom));
        return new Rect(a.getLongitudeE6(), a.getLatitudeE6(), b.getLongitudeE6(), b.getLatitudeE6());
    }
}
