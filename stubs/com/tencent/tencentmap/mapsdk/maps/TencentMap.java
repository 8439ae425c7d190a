// Stand-in for the Tencent map SDK (a native map renderer that cannot run here); written from this app's callers, no vendor code.
package com.tencent.tencentmap.mapsdk.maps;


import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;

/** Keeps the markers (each shown as a label on its MapView) and drives the location source. */
public class TencentMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerClickListener;
    private LocationSource locationSource;
    private LocationSource activeSource;
    private MyLocationStyle myLocationStyle;
    private boolean indoorEnabled;

    TencentMap(MapView view) {
        this.view = view;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        view.addLabel(marker);
        return marker;
    }

    /** Removes every marker with its label. */
    public void clearAllOverlays() {
        view.removeAllViews();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void onMarkerTapped(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** true activates the source set last (stopping one activated before); false deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (activeSource != null && (!enabled || activeSource != locationSource)) {
            LocationSource old = activeSource;
            activeSource = null;
            old.deactivate();
        }
        if (enabled && locationSource != null && activeSource == null) {
            activeSource = locationSource;
            activeSource.activate(location -> { }); // the stand-in draws no location dot
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }
}
