/*
 * Keeps one filled polygon in the native map engine in step with a list of geographic points and
 * style values, with an optional text label. Points arrive through applyOptions or setPoints,
 * which drop nulls and repeats and mark the overlay dirty. draw and updateLabel call refresh,
 * which copies points and colours into the shared Polygon2D and either adds it to the engine while
 * its id is -1 or updates it in place. Hiding removes the native polygon and resets its id to -1,
 * so the next visible refresh adds it again. release tears down the engine polygon, label bitmap,
 * label element and text listener.
 */
package com.tencent.map.sdk.overlay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;

import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.map.lib.basemap.data.GeoPoint;
import com.tencent.map.sdk.engine.jni.models.Polygon2D;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * When the context has no overlay host, host stays null and every method that checks host returns
 * at once. The style fields visible, dirty, fillColor, strokeColor and strokeWidth are inherited,
 * since they are not declared here.
 */
public class PolygonOverlay extends OverlayBase implements Drawable, TextListener {
    private OverlayHost host;

    private List<GeoPoint> points = new ArrayList<>();

    private LabelCache labelCache = new LabelCache();
    /**
     * Guards creating labelCache in onStateChanged and dropping it in release, so the two steps do
     * not interleave.
     */
    private byte[] lock = new byte[0];
    /**
     * Holds the label element id as text, rewritten on each updateLabel pass that draws the label.
     */
    private String labelKey;
    private GeoPoint labelAnchor = new GeoPoint();
    private Rect labelRect = new Rect();

    /**
     * Id -1 means no native polygon exists; refresh adds one and stores the id that addPolygon
     * returns.
     */
    Polygon2D polygon;

    private MapElement labelElement;

    private PolygonOptions options;
    private boolean ready = false;
    /**
     * Set once the label has been brought above the current native polygon, and cleared whenever a
     * new one is added.
     */
    private boolean raisedToTop = false;

    /**
     * An early return leaves polygon and host null, so no engine call is made for this overlay.
     */
    public PolygonOverlay(MapContext mapContext, PolygonOptions options) {
        if (mapContext == null || mapContext.overlayHost == null) {
            return;
        }
        polygon = new Polygon2D();
        polygon.polygonId = -1;

        // Null options stand for options without text, so the label paths see no text.
        this.options = options == null ? new PolygonOptions() : options;
        this.host = mapContext.overlayHost;
        // Registration checks the argument as passed, so null options never register a listener.
        if (options != null && !StringUtil.isEmpty(options.getText())) {
            this.host.registerTextListener(this);
        }
    }

    /**
     * 设置多边形的点
     *
     * @param newPoints
     */
    public final void setPoints(List<GeoPoint> newPoints) {
        // Null or empty input keeps the previous points and the cached bounds unchanged.
        if ((newPoints == null) || (newPoints.isEmpty())) {
            return;
        }
        if (points == null) {
            points = new ArrayList<>();
        } else {
            points.clear();
        }
        // The bounds of the old shape no longer hold.
        cachedBounds = null;

        int size = newPoints.size();
        GeoPoint point;
        // Repeats are found by scanning every earlier entry, which costs quadratic time. For
        // example, [A, B, A, C] is stored as [A, B, C], because the second A equals entry 0.
        for (int j = 0; j < size; j++) {
            point = newPoints.get(j);
            if (point != null) {
                // skip points that already appeared earlier in the list
                boolean repeated = false;
                for (int k = 0; k < j; k++) {
                    if (point.equals(newPoints.get(k))) {
                        repeated = true;
                        break;
                    }
                }
                if (!repeated) {
                    // dirty is only set when a point is actually stored, and it makes the next
                    // refresh push the shape to the engine.
                    dirty = true;
                    points.add(point);
                }
            }
        }
    }

    public final void applyOptions(PolygonOptions polygonOptions) {
        if (polygonOptions == null) {
            return;
        }

        setFillColor(polygonOptions.getFillColor());
        setStrokeColor(polygonOptions.getStrokeColor());
        setStrokeWidth(polygonOptions.getStrokeWidth());
        setZIndex(polygonOptions.getZIndex());
        setVisible(polygonOptions.isVisible());
        setLevel(polygonOptions.getLevel());

        // LatLng values that are null, or that GeoConverter cannot turn into a point, are dropped
        // before setPoints runs its own filtering.
        List<LatLng> latLngs = polygonOptions.getPoints();
        if (latLngs != null) {
            GeoPoint point;
            int size = latLngs.size();
            if (size > 0) {
                ArrayList<GeoPoint> ps = new ArrayList<>();
                for (int j = 0; j < size; j++) {
                    LatLng latLng = latLngs.get(j);
                    if (latLng != null) {
                        point = GeoConverter.fromLatLng(latLng);
                        if (point != null) {
                            ps.add(point);
                        }
                    }
                }
                setPoints(ps);
            }
        }
        // Setting dirty even when the options carry no points makes refresh push the new colours
        // and width.
        dirty = true;
    }

    @Override
    public final void draw(GL10 gl) {
        if (host == null) {
            return;
        }
        if (!visible) {
            // Resetting the id to -1 makes the next visible refresh add a fresh native polygon
            // instead of updating the removed one.
            host.removePolygon(polygon.polygonId);
            polygon.polygonId = -1;
            return;
        }
        refresh();
    }

    @Override
    public final boolean isVisible() {
        return visible;
    }

    /**
     * 显示或者隐藏该 Overlay
     *
     * @param visible true : 设置为可见 ; false : 设置为不可见
     */
    @Override
    final public void setVisible(boolean visible) {
        if (host == null) {
            return;
        }
        this.visible = visible;
        // A render request makes the renderer call draw again, which then removes or adds the
        // native polygon.
        host.renderEngine.requestRender();
    }

    static private int[] toRgbaArray(int color) {
        // Splits a packed colour into the red, green, blue, alpha order Polygon2D expects, so
        // 0x80FF0000 becomes [255, 0, 0, 128].
        return new int[]{Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color)};
    }

    @Override
    public final void release() {
        if (host == null) {
            return;
        }
        ElementContainer container = host.renderEngine.container;
        // The element list is locked while this overlay is taken out of it, so the render engine's
        // container is not changed under another thread.
        synchronized (container.elements) {
            container.elements.remove(this);
        }
        // The host no longer passes text events to the released overlay.
        host.unregisterTextListener(this);
        if (polygon != null) {
            host.removePolygon(polygon.polygonId);
        }
        if (points != null) {
            points.clear();
            // With points null, later refresh calls return before touching the engine, and the
            // bounds are empty again.
            points = null;
            cachedBounds = null;
        }
        synchronized (lock) {
            if (labelCache != null) {
                LabelCache cache = labelCache;
                // The bitmap is recycled at most once; the isRecycled check stops a second
                // recycle.
                if (cache.bitmap != null && !cache.bitmap.isRecycled()) {
                    cache.bitmap.recycle();
                    cache.bitmap = null;
                }
                labelCache = null;
            }
        }
        if (labelElement != null) {
            host.removeElement(labelElement);
            labelElement = null;
        }

        // ready is only ever cleared in this class.
        ready = false;
    }


    private Rect cachedBounds;

    private Rect computeBounds() {
        // The bounds are computed once and reused until the points change. An empty or released
        // point list yields an empty Rect.
        if (cachedBounds != null) {
            return cachedBounds;
        }
        if (points == null || points.isEmpty()) {
            return new Rect();
        }

        GeoPoint start = points.get(0);
        // Both extremes start at the first point, so a single point gives a zero-size Rect at that
        // spot.
        int minLat = start.getLatitudeE6(), maxLat = minLat;
        int minLon = start.getLongitudeE6(), maxLon = minLon;

        int size = points.size();
        GeoPoint tmp;
        int lat, lon;
        for (int i = 1; i < size; i++) {
            tmp = points.get(i);
            lat = tmp.getLatitudeE6();
            lon = tmp.getLongitudeE6();
            minLon = Math.min(minLon, lon);
            maxLon = Math.max(maxLon, lon);
            maxLat = Math.max(maxLat, lat);
            minLat = Math.min(minLat, lat);
        }

        // longitude is stored as x, latitude as y, with the larger latitude on top
        cachedBounds = new Rect(minLon, maxLat, maxLon, minLat);

        return cachedBounds;
    }

    /**
     * Synchronized on the overlay, so two threads cannot run this label pass at the same time.
     * Without text it only refreshes the polygon; with text it needs the projected bounds to be on
     * screen first.
     */
    public final synchronized void updateLabel(Projection projection, GL10 gl) {
        if (host == null) {
            return;
        }
        if (!visible) {
            host.removePolygon(polygon.polygonId);
            polygon.polygonId = -1;
            return;
        }

        String text = options.getText();
        if (StringUtil.isEmpty(text)) {
            refresh();
            return;
        }

        boolean onScreen = false;
        if (null != polygon) {
            Rect rect = computeBounds();
            // The four corners of the cached bounds are projected separately, because a projection
            // can rotate or flip them, and boundsOf then takes their screen extent.
            GeoPoint topLeft = new GeoPoint(rect.top, rect.left);
            GeoPoint bottomRight = new GeoPoint(rect.bottom, rect.right);
            GeoPoint bottomLeft = new GeoPoint(rect.bottom, rect.left);
            GeoPoint topRight = new GeoPoint(rect.top, rect.right);

            DoublePoint tl = projection.toScreen(topLeft);
            DoublePoint br = projection.toScreen(bottomRight);
            DoublePoint bl = projection.toScreen(bottomLeft);
            DoublePoint tr = projection.toScreen(topRight);

            DoublePoint[] bounds = boundsOf(new DoublePoint[]{tl, tr, br, bl});
            Rect reg = new Rect((int) bounds[0].x, (int) bounds[0].y, (int) bounds[1].x, (int) bounds[1].y);
            // Both screen sides must exceed 5 pixels. A polygon projected to 4 by 100 pixels is
            // skipped and nothing is drawn this pass.
            if (Math.abs(reg.width()) > 5 && Math.abs(reg.height()) > 5) {
                onScreen = true;
            }
        }

        if (!onScreen) {
            return;
        }

        draw(gl);

        if (labelElement != null) {
            labelElement.draw(gl);
            labelKey = "" + labelElement.getId();
            // nativeBringElementAbove runs once per native polygon, inside the engine lock, and
            // only while the engine handle is non-zero.
            if (!raisedToTop) {
                int elementId = labelElement.getId();
                int polygonId = -1;
                if (polygon != null) {
                    polygonId = polygon.polygonId;
                }
                RenderEngine renderEngine = host.renderEngine;
                if (renderEngine.mapEngine != null) {
                    NativeMapEngine mapEngine = renderEngine.mapEngine;
                    try {
                        mapEngine.lock();
                        if (mapEngine.handle != 0L) {
                            mapEngine.jni.nativeBringElementAbove(mapEngine.handle, elementId, polygonId);
                        }
                    } finally {
                        mapEngine.unlock();
                    }
                }
                // The flag is set even when no engine was present, so the call is not retried
                // until refresh adds a new polygon.
                raisedToTop = true;
            }
        }
    }

    @Override
    public final Rect getScreenBounds(Projection projection) {
        // The rectangle's extremes are projected and the min and max of the four screen x and y
        // values are taken, so the result stays ordered whatever the map rotation.
        Rect bounds = getBoundingRect(projection);
        int minx = bounds.left;
        int maxx = bounds.right;
        int miny = bounds.top;
        int maxy = bounds.bottom;
        GeoPoint topLeft = new GeoPoint(miny, minx);
        GeoPoint bottomRight = new GeoPoint(maxy, minx);
        GeoPoint bottomLeft = new GeoPoint(maxy, maxx);
        GeoPoint topRight = new GeoPoint(miny, maxx);

        DoublePoint tl = projection.toScreen(topLeft);
        DoublePoint br = projection.toScreen(bottomRight);
        DoublePoint bl = projection.toScreen(bottomLeft);
        DoublePoint tr = projection.toScreen(topRight);

        double left = Math.min(Math.min(tl.x, br.x), Math.min(bl.x, tr.x));
        double top = Math.min(Math.min(tl.y, br.y), Math.min(bl.y, tr.y));
        double right = Math.max(Math.max(tl.x, br.x), Math.max(bl.x, tr.x));
        double bottom = Math.max(Math.max(tl.y, br.y), Math.max(bl.y, tr.y));

        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    @Override
    public final Rect getBoundingRect(Projection projection) {
        Rect rect = new Rect();

        if (polygon != null) {
            // A copy, so widening it to the label leaves the cached bounds as they are.
            rect = new Rect(computeBounds());
        }

        if (labelElement != null) {
            Rect labelScreen = labelElement.getBoundingRect(projection);
            // The rectangle is widened to include the label's own bounding rectangle.
            rect.left = Math.min(rect.left, labelScreen.left);
            rect.top = Math.min(rect.top, labelScreen.top);
            rect.right = Math.max(rect.right, labelScreen.right);
            rect.bottom = Math.max(rect.bottom, labelScreen.bottom);
        }

        return rect;
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onStateChanged(int level) {
        // Zoom changes at the IGNORED level do not touch the label.
        if (level == ZoomLevel.IGNORED.level)
            return;

        if (host == null) {
            return;
        }
        Projection projection = host.renderEngine.projection;
        if (null == host) {
            return;
        }

        String text = options.getText();
        if (StringUtil.isEmpty(text)) {
            return;
        }

        synchronized (lock) {
            // Recreates the label cache after release dropped it, under the same lock.
            if (labelCache == null) {
                labelCache = new LabelCache();
            }
        }

        GeoPoint topLeft = new GeoPoint(labelRect.top, labelRect.left);
        GeoPoint bottomRight = new GeoPoint(labelRect.bottom, labelRect.right);
        GeoPoint bottomLeft = new GeoPoint(labelRect.bottom, labelRect.left);
        GeoPoint topRight = new GeoPoint(labelRect.top, labelRect.right);

        DoublePoint tl = projection.toScreen(topLeft);
        DoublePoint br = projection.toScreen(bottomRight);
        DoublePoint bl = projection.toScreen(bottomLeft);
        DoublePoint tr = projection.toScreen(topRight);

        DoublePoint[] bounds = boundsOf(new DoublePoint[]{tl, tr, br, bl});
        Rect reg = new Rect((int) bounds[0].x, (int) bounds[0].y, (int) bounds[1].x, (int) bounds[1].y);
    }

    @Override
    public final void onReset() {

    }

    /**
     * Reads only the first four entries and returns [minimum corner, maximum corner]. Here
     * "bottom" holds the smallest y and "top" the largest; for (0,5), (10,5), (10,0), (0,0) it
     * returns (0,0) and (10,5).
     */
    private static DoublePoint[] boundsOf(DoublePoint[] points) {
        double left = points[0].x;
        double bottom = points[0].y;
        double right = points[0].x;
        double top = points[0].y;
        for (int i = 1; i < 4; i++) {
            double x = points[i].x;
            double y = points[i].y;
            if (x < left) {
                left = x;
            }
            if (x > right) {
                right = x;
            }
            if (y < bottom) {
                bottom = y;
            }
            if (y > top) {
                top = y;
            }
        }
        return new DoublePoint[]{new DoublePoint(left, bottom), new DoublePoint(right, top)};
    }

    @Override
    public final void refresh() {
        if (host == null) {
            return;
        }
        // A built polygon with no pending changes skips all native work.
        if (polygon.polygonId >= 0 && !dirty) {
            return;
        }

        // Fewer than three points cannot form an area, so nothing is sent; a null list after
        // release also stops here.
        if (points == null || points.size() <= 2) {
            return;
        }

        polygon.color = toRgbaArray(fillColor);
        polygon.borderColor = toRgbaArray(strokeColor);
        polygon.borderWidth = strokeWidth;
        polygon.polygonMode = 1;
        polygon.zIndex = getZIndex();
        polygon.level = getLevel();

        int size = points.size();
        polygon.points = new Point[size];
        GeoPoint point;
        for (int i = 0; i < size; i++) {
            point = points.get(i);
            // Each point is packed as x equals longitude E6 and y equals latitude E6, the same
            // axes as computeBounds.
            polygon.points[i] = new Point(point.getLongitudeE6(), point.getLatitudeE6());
        }

        int polygonId = -1;
        if (-1 == polygon.polygonId) {
            RenderEngine renderEngine = host.renderEngine;
            if (renderEngine.mapEngine != null && polygon != null) {
                polygonId = renderEngine.mapEngine.addPolygon(polygon);
                if (renderEngine.borderLineIds == null) {
                    renderEngine.borderLineIds = new IdMap<>();
                }
                // The engine's map links each polygon id to that polygon's border line id, and is
                // created on first use.
                renderEngine.borderLineIds.put(polygonId, polygon.borldLineId);
            }
            polygon.polygonId = polygonId;
            // A new polygon needs the label raised above it again.
            raisedToTop = false;
        } else if (dirty) {
            RenderEngine renderEngine = host.renderEngine;
            if (renderEngine.mapEngine != null && polygon != null) {
                NativeMapEngine mapEngine = renderEngine.mapEngine;
                try {
                    mapEngine.lock();
                    if (mapEngine.handle != 0L) {
                        // The update runs under both the engine's lock call and its monitor, and
                        // only when the handle is non-zero.
                        synchronized (mapEngine) {
                            mapEngine.jni.nativeUpdatePolygon(mapEngine.handle, polygon.polygonId, polygon.borldLineId, polygon);
                        }
                    }
                } finally {
                    mapEngine.unlock();
                }
            }
        }
        host.renderEngine.requestRender();
        // dirty is cleared even when no engine was present, so that update is not retried until
        // something marks the overlay dirty again.
        dirty = false;
    }

    @Override
    public final boolean hitTest(float x, float y) {
        // The polygon never claims a touch, so taps pass through to whatever lies beneath it.
        return false;
    }

    /**
     * Holds the label bitmap, its paint, size and glyph map; release recycles the bitmap and drops
     * the whole cache.
     */
    static final class LabelCache {

        Bitmap bitmap = null;
        private TextPaint paint = null;
        private int width = 900;
        private int height = 180;
        private int glId = -1;
        private HashMap<String, Integer> glyphCache = new HashMap<>();

        private LabelCache() {
        }
    }
}
