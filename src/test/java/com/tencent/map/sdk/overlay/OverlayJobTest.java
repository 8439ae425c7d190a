/*
 * Robolectric tests for the overlay classes: MarkerOverlay, PolygonOverlay, the id and indoor
 * rules of OverlayBase, and MaskLayerAnimator. Each test gets a fresh RenderEngine whose
 * projection is centred on point A, and whose jni records polygons, mask layers and transparencies
 * in maps. The helpers build marker overlays by attaching a Marker and then calling setOptions,
 * and polygon overlays by constructing and then calling applyOptions. Assertions read what reached
 * the engine: E6 points, RGBA colours, polygon ids, and mask transparency steps driven by the main
 * looper.
 */
package com.tencent.map.sdk.overlay;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;

import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.map.lib.basemap.data.GeoPoint;
import com.tencent.map.sdk.engine.jni.models.MaskLayer;
import com.tencent.map.sdk.engine.jni.models.Polygon2D;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.IndoorBuilding;
import com.tencent.tencentmap.mapsdk.maps.model.IndoorInfo;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MaskLayerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: the overlay classes on the renderer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OverlayJobTest {
    /**
     * B lies 0.01 degrees east of A and C lies 0.01 degrees north of B, so they form a right
     * triangle whose sides are 10000 units in E6.
     */
    private static final LatLng A = new LatLng(39.9, 116.4);
    private static final LatLng B = new LatLng(39.9, 116.41);
    private static final LatLng C = new LatLng(39.91, 116.41);

    private RenderEngine engine;
    private MapContext map;

    @Before
    public void setUp() {
        engine = new RenderEngine();
        // GeoPoint takes latitude then longitude in E6: 39.9 times 1e6 gives 39900000, so the
        // centre is A.
        engine.projection.center = new GeoPoint(39900000, 116400000);
        map = new MapContext(RuntimeEnvironment.getApplication(), new OverlayHost(engine));
    }

    private MarkerOverlay marker(MarkerOptions options) {
        MarkerOverlay overlay = new MarkerOverlay(new OverlayManager(), map);
        overlay.marker = new Marker(options);
        // setOptions builds the renderer element that the marker tests read from overlay.renderer.
        overlay.setOptions(options);
        return overlay;
    }

    private static MarkerOptions pin() {
        return new MarkerOptions(A).icon(BitmapDescriptorFactory.defaultMarker(210f));
    }

    private PolygonOverlay polygon(PolygonOptions options) {
        PolygonOverlay overlay = new PolygonOverlay(map, options);
        overlay.applyOptions(options);
        return overlay;
    }

    private Polygon2D enginePolygon(PolygonOverlay overlay) {
        // Looks the polygon up by the overlay's polygonId in the engine's map, giving null while
        // it is not registered.
        return engine.jni.polygons.get(overlay.polygon.polygonId);
    }

    // --- MarkerOverlay

    @Test
    public void markerOptionsBuildTheRendererElement() {
        MarkerOptions options = pin().anchor(0.2f, 1f).rotation(45.7f);
        MarkerOverlay overlay = marker(options);

        MapElement element = overlay.renderer;
        assertEquals(new GeoPoint(39900000, 116400000), element.position);
        assertEquals(0.2f, element.anchorU, 0f);
        assertEquals(1f, element.anchorV, 0f);
        // A rotation of 45.7 reaches the element as 45, so it is truncated, not rounded to 46.
        assertEquals(45, element.rotation);
        assertEquals(options.getIcon().getFormater().key, element.iconKey);
        // assertSame shows that the element holds the very Bitmap that the descriptor returns for
        // map.resources.
        assertSame(options.getIcon().getBitmap(map.resources), element.icons[0]);

        // without an icon the element is built bare and takes the icon set later
        MarkerOverlay bare = marker(new MarkerOptions(A));
        bare.setIcon(options.getIcon());
        assertEquals(options.getIcon().getFormater().key, bare.renderer.iconKey);
    }

    @Test
    public void anchorIsClampedToZeroOne() {
        MarkerOverlay overlay = marker(pin());
        // -0.4 clamps to 0 and 1.4 clamps to 1, in both the overlay's fields and the renderer's.
        overlay.setAnchor(-0.4f, 1.4f);
        assertEquals(0f, overlay.anchorU, 0f);
        assertEquals(1f, overlay.anchorV, 0f);
        assertEquals(0f, overlay.renderer.anchorU, 0f);
        assertEquals(1f, overlay.renderer.anchorV, 0f);

        overlay.setAnchor(0.3f, 0.6f);
        assertEquals(0.3f, overlay.renderer.anchorU, 0f);
        assertEquals(0.6f, overlay.renderer.anchorV, 0f);
    }

    @Test
    public void tapOnAClickableMarkerCallsTheClickListener() {
        MarkerOverlay overlay = marker(pin());
        List<Marker> clicked = new ArrayList<>();
        overlay.markerClickListener = m -> clicked.add(m);
        // The marker's own screen point from the projection counts as a hit; a point 200 pixels to
        // its right misses.
        DoublePoint at = engine.projection.toScreenLocation(overlay.getPosition());

        assertTrue(overlay.onTap((float) at.x, (float) at.y));
        assertEquals(1, clicked.size());
        assertSame(overlay.marker, clicked.get(0));

        assertFalse(overlay.onTap((float) at.x + 200, (float) at.y));
        // When clickable is false, even a hit returns false and leaves the listener uncalled, so
        // the count stays 1.
        overlay.clickable = false;
        assertFalse(overlay.onTap((float) at.x, (float) at.y));
        assertEquals(1, clicked.size());
    }

    @Test
    public void infoWindowShowsAndHides() {
        MarkerOverlay overlay = marker(pin());
        overlay.showInfoWindow();
        InfoWindowBase window = overlay.infoWindow;
        assertTrue(window instanceof TextInfoWindow);
        assertTrue(window.isShowing());

        overlay.hideInfoWindow();
        assertFalse(window.isShowing());
        overlay.showInfoWindow();
        // Showing the window again reuses the window object created the first time.
        assertSame(window, overlay.infoWindow);
        assertTrue(window.isShowing());

        // a hidden marker leaves the map and drops its info window; drawing it again brings it back
        overlay.setVisible(false);
        overlay.draw(null);
        assertTrue(overlay.renderer.removed);
        assertNull(overlay.infoWindow);
        overlay.setVisible(true);
        overlay.draw(null);
        assertFalse(overlay.renderer.removed);
    }

    // --- OverlayBase

    @Test
    public void overlayIdsAreUnique() {
        Set<String> ids = new HashSet<>();
        int last = 0;
        for (int i = 0; i < 5; i++) {
            // Markers and polygons alternate, so the check covers both types drawing ids from one
            // strictly increasing integer sequence.
            OverlayBase overlay = i % 2 == 0 ? marker(pin()) : polygon(new PolygonOptions().add(A, B, C));
            assertTrue(ids.add(overlay.id));
            assertTrue(Integer.parseInt(overlay.id) > last);
            last = Integer.parseInt(overlay.id);
        }
    }

    @Test
    public void indoorOverlayIsVisibleOnlyOnItsFloor() {
        // The indoor marker is bound to building b1, floor F2. It stays invisible until a matching
        // building change arrives, and clearIndoorState hides it again even after a match.
        MarkerOverlay indoor = marker(pin().indoorInfo(new IndoorInfo("b1", "F2")));
        assertFalse(indoor.isVisible());

        indoor.onIndoorBuildingChanged(new IndoorBuilding("b1", "F2"));
        assertTrue(indoor.isVisible());
        indoor.onIndoorBuildingChanged(new IndoorBuilding("b1", "F3"));
        assertFalse(indoor.isVisible());
        indoor.draw(null);
        assertTrue(indoor.renderer.removed);

        indoor.onIndoorBuildingChanged(new IndoorBuilding("b1", "F2"));
        indoor.clearIndoorState();
        assertFalse(indoor.isVisible());

        MarkerOverlay outdoor = marker(pin());
        // A marker without indoor info ignores building changes and stays visible.
        outdoor.onIndoorBuildingChanged(new IndoorBuilding("b1", "F3"));
        assertTrue(outdoor.isVisible());
    }

    // --- PolygonOverlay

    @Test
    public void refreshRegistersThePolygonInE6AndRgba() {
        PolygonOverlay overlay = polygon(new PolygonOptions().add(A, B, C)
                .fillColor(0x80FF0000).strokeColor(0xFF0000FF).strokeWidth(3f));
        overlay.refresh();

        Polygon2D sent = enginePolygon(overlay);
        assertNotNull(sent);
        // ARGB 0x80FF0000 reaches the engine as RGBA {255, 0, 0, 128}: the 0x80 alpha byte (128)
        // moves to the end.
        assertArrayEquals(new int[]{255, 0, 0, 128}, sent.color);
        assertArrayEquals(new int[]{0, 0, 255, 255}, sent.borderColor);
        assertEquals(3f, sent.borderWidth, 0f);
        // Points go out in E6 with x as longitude and y as latitude, so A becomes (116400000,
        // 39900000).
        assertArrayEquals(new Point[]{new Point(116400000, 39900000), new Point(116410000, 39900000),
                new Point(116410000, 39910000)}, sent.points);
        // The polygon's border line id matches the id the engine recorded for that polygon.
        assertEquals(sent.borldLineId, (int) engine.borderLineIds.get(overlay.polygon.polygonId));
    }

    @Test
    public void applyOptionsKeepsDistinctNonNullPoints() {
        // The input A, null, B, A, C, B reduces to A, B, C: nulls are dropped and repeats are
        // dropped, keeping the order of first appearance.
        PolygonOverlay overlay = polygon(new PolygonOptions().add(A, null, B, A, C, B));
        overlay.refresh();
        assertArrayEquals(new Point[]{new Point(116400000, 39900000), new Point(116410000, 39900000),
                new Point(116410000, 39910000)}, enginePolygon(overlay).points);

        // fewer than three distinct points never reach the engine
        PolygonOverlay line = polygon(new PolygonOptions().add(A, B, A, null));
        line.refresh();
        assertEquals(-1, line.polygon.polygonId);
        // The second polygon reduces to A and B only, so it is never registered and the engine
        // still holds just the first overlay's polygon.
        assertEquals(1, engine.jni.polygons.size());
    }

    @Test
    public void changedPolygonIsUpdatedAndHidingRemovesIt() {
        PolygonOptions options = new PolygonOptions().add(A, B, C).fillColor(0x80FF0000);
        PolygonOverlay overlay = polygon(options);
        overlay.refresh();
        int id = overlay.polygon.polygonId;

        // The same options object is changed and applied again; the refresh updates the existing
        // polygon in place, keeping its id, with 0xFF00FF00 becoming {0, 255, 0, 255}.
        options.fillColor(0xFF00FF00);
        overlay.applyOptions(options);
        overlay.refresh();
        assertEquals(id, overlay.polygon.polygonId);
        assertArrayEquals(new int[]{0, 255, 0, 255}, enginePolygon(overlay).color);

        overlay.setVisible(false);
        // Drawing while hidden removes the polygon from the engine and resets the id to -1.
        // Drawing while visible registers it again with a new positive id and the last colour.
        overlay.draw(null);
        assertFalse(engine.jni.polygons.containsKey(id));
        assertEquals(-1, overlay.polygon.polygonId);

        overlay.setVisible(true);
        overlay.draw(null);
        assertTrue(overlay.polygon.polygonId > 0);
        assertArrayEquals(new int[]{0, 255, 0, 255}, enginePolygon(overlay).color);
    }

    @Test
    public void labelledPolygonListensForTextAndDrawsOnlyWhenWiderThanFivePixels() {
        PolygonOverlay plain = polygon(new PolygonOptions().add(A, B, C));
        // Only polygons with text are added to the host's text listeners.
        assertFalse(map.overlayHost.textListeners.contains(plain));

        // 10 E6 units a pixel: about 4 pixels across
        PolygonOverlay tiny = polygon(new PolygonOptions().add(A, new LatLng(39.9, 116.40004),
                new LatLng(39.90004, 116.40004)).text("网点"));
        assertTrue(map.overlayHost.textListeners.contains(tiny));
        // The width is 116.40004 minus 116.4, which is 40 E6 units; at 10 units a pixel that is 4
        // pixels, which does not pass the five-pixel test, so nothing is registered.
        tiny.updateLabel(engine.projection, null);
        assertEquals(-1, tiny.polygon.polygonId);

        PolygonOverlay labelled = polygon(new PolygonOptions().add(A, B, C).text("网点"));
        // The labelled triangle spans 10000 units, or 1000 pixels, so updateLabel registers it.
        labelled.updateLabel(engine.projection, null);
        assertNotNull(enginePolygon(labelled));
        labelled.onStateChanged(1);
        labelled.setVisible(false);
        // After onStateChanged(1), updateLabel on a hidden polygon removes it from the engine.
        labelled.updateLabel(engine.projection, null);
        assertEquals(-1, labelled.polygon.polygonId);
    }

    @Test
    public void boundsFollowTheShapeAndNoShapeHasEmptyBounds() {
        PolygonOptions options = new PolygonOptions().text("网点");
        PolygonOverlay overlay = new PolygonOverlay(map, options);
        // With no points the screen bounds are empty, and updateLabel registers nothing.
        assertTrue(overlay.getScreenBounds(engine.projection).isEmpty());
        overlay.updateLabel(engine.projection, null);
        assertEquals(-1, overlay.polygon.polygonId);

        overlay.applyOptions(options.add(A, B, C));
        // Bounds are in E6, with left and right the smallest and largest longitudes, top the
        // largest latitude (39910000) and bottom the smallest (39900000).
        assertEquals(new Rect(116400000, 39910000, 116410000, 39900000), overlay.getBoundingRect(engine.projection));
        overlay.setPoints(Arrays.asList(new GeoPoint(39900000, 116400000), new GeoPoint(39920000, 116420000),
                new GeoPoint(39900000, 116420000)));
        // setPoints replaces the shape, so the right edge moves to 116420000 and the top to
        // 39920000.
        assertEquals(new Rect(116400000, 39920000, 116420000, 39900000), overlay.getBoundingRect(engine.projection));
        overlay.release();
        // Once released, the polygon reports an empty Rect.
        assertEquals(new Rect(), overlay.getBoundingRect(engine.projection));

        // no options count as no text
        PolygonOverlay plain = new PolygonOverlay(map, null);
        plain.applyOptions(new PolygonOptions().add(A, B, C));
        plain.onStateChanged(1);
        plain.updateLabel(engine.projection, null);
        assertNotNull(enginePolygon(plain));
    }

    @Test
    public void releaseFreesThePolygon() {
        PolygonOverlay overlay = polygon(new PolygonOptions().add(A, B, C));
        engine.container.elements.add(overlay);
        overlay.refresh();
        assertEquals(1, engine.jni.polygons.size());

        overlay.release();
        // release takes the overlay out of the engine's container as well as freeing its engine
        // polygon, and a later draw does not register it again.
        assertFalse(engine.container.elements.contains(overlay));
        assertTrue(engine.jni.polygons.isEmpty());
        overlay.draw(null);
        assertTrue(engine.jni.polygons.isEmpty());
    }

    // --- MaskLayerAnimator

    private int onlyLayer() {
        // Asserts that exactly one mask layer exists and returns its key.
        assertEquals(1, engine.jni.maskLayers.size());
        return engine.jni.maskLayers.keySet().iterator().next();
    }

    @Test
    public void fadeInStepsTransparencyToTheColoursAlpha() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        MaskLayerAnimator animator = new MaskLayerAnimator(map,
                new MaskLayerOptions().color(0x80FF0000).animationDuration(1000));
        assertTrue(animator.startFadeIn());

        looper.idle();
        int layer = onlyLayer();
        MaskLayer mask = engine.jni.maskLayers.get(layer);
        // The layer's colour is sent fully opaque; the colour's alpha is carried by the
        // transparency value instead.
        assertArrayEquals(new int[]{255, 0, 0, 255}, mask.color);
        assertEquals(1080, mask.width);
        int first = engine.jni.maskTransparency.get(layer);
        // The fade starts almost fully transparent and steps down. Transparency ends at 255 minus
        // alpha: 255 minus 128 (0x80) gives 127.
        assertTrue(first > 250);

        looper.idleFor(Duration.ofMillis(500));
        int middle = engine.jni.maskTransparency.get(layer);
        assertTrue(middle < first && middle > 127);

        looper.idleFor(Duration.ofSeconds(2));
        assertEquals(127, (int) engine.jni.maskTransparency.get(layer));

        // an opaque colour ends at transparency 1, never 0
        new MaskLayerAnimator(map, new MaskLayerOptions().color(0xFF000000)).startFadeIn();
        looper.idle();
        assertTrue(engine.jni.maskTransparency.containsValue(1));
    }

    @Test
    public void fadeOutRemovesTheLayer() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        MaskLayerAnimator animator = new MaskLayerAnimator(map,
                new MaskLayerOptions().color(0x80FF0000).animationDuration(1000));
        animator.startFadeIn();
        looper.idleFor(Duration.ofSeconds(2));
        int layer = onlyLayer();

        animator.fadeOut(1000);
        looper.idleFor(Duration.ofMillis(500));
        // Halfway through the fade-out the transparency has climbed back above the fade-in's end
        // value of 127.
        assertTrue(engine.jni.maskTransparency.get(layer) > 127);
        looper.idleFor(Duration.ofSeconds(2));
        assertTrue(engine.jni.maskLayers.isEmpty());
        // Once an animator has faded out and its layer is removed, startFadeIn on it returns
        // false.
        assertFalse(animator.startFadeIn());

        MaskLayerAnimator quick = new MaskLayerAnimator(map, new MaskLayerOptions().color(0x80FF0000));
        quick.startFadeIn();
        looper.idle();
        onlyLayer();
        // A zero-length fade-out removes the layer at once, without the looper having to run.
        quick.fadeOut(0);
        assertTrue(engine.jni.maskLayers.isEmpty());
    }
}
