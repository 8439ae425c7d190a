// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import android.graphics.Point;

import com.tencent.map.sdk.engine.jni.models.MaskLayer;
import com.tencent.map.sdk.engine.jni.models.Polygon2D;

import java.util.HashMap;
import java.util.Map;

/**
 * The native calls: they hand out ids and keep the last values they were given (polygons as copies,
 * so later changes reach the engine only through an update), and draw nothing.
 */
public class MapJni {
    private int nextId = 1;
    public final Map<Integer, MaskLayer> maskLayers = new HashMap<>();
    public final Map<Integer, Integer> maskTransparency = new HashMap<>();
    public final Map<Integer, Polygon2D> polygons = new HashMap<>();

    public synchronized int nativeAddMaskLayer(long handle, MaskLayer layer) {
        int id = nextId++;
        maskLayers.put(id, layer);
        return id;
    }

    public synchronized void nativeUpdateMaskLayer(long handle, int id, int transparency) {
        if (maskLayers.containsKey(id)) {
            maskTransparency.put(id, transparency);
        }
    }

    public synchronized void nativeRemoveMaskLayer(long handle, int id) {
        maskLayers.remove(id);
        maskTransparency.remove(id);
    }

    public synchronized int nativeAddPolygon(long handle, Polygon2D polygon) {
        int id = nextId++;
        polygon.borldLineId = nextId++;
        polygons.put(id, copy(id, polygon));
        return id;
    }

    public synchronized void nativeUpdatePolygon(long handle, int id, int borderLineId, Polygon2D polygon) {
        if (polygons.containsKey(id)) {
            polygons.put(id, copy(id, polygon));
        }
    }

    public synchronized void nativeRemovePolygon(long handle, int id) {
        polygons.remove(id);
    }

    public synchronized void nativeBringElementAbove(long handle, int elementId, int belowId) {
    }

    private static Polygon2D copy(int id, Polygon2D p) {
        Polygon2D c = new Polygon2D();
        c.polygonId = id;
        c.borldLineId = p.borldLineId;
        c.color = p.color == null ? null : p.color.clone();
        c.borderColor = p.borderColor == null ? null : p.borderColor.clone();
        c.borderWidth = p.borderWidth;
        c.polygonMode = p.polygonMode;
        c.zIndex = p.zIndex;
        c.level = p.level;
        if (p.points != null) {
            c.points = new Point[p.points.length];
            for (int i = 0; i < p.points.length; i++) {
                c.points[i] = new Point(p.points[i]);
            }
        }
        return c;
    }
}
