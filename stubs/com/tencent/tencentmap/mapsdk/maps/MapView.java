// Stand-in for the Tencent map SDK (a native map renderer that cannot run here); written from this app's callers, no vendor code.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tencentmap.mapsdk.maps.model.Marker;

/** A plain view that shows one label per marker (its snippet, else its title). */
public class MapView extends LinearLayout {
    private final TencentMap map = new TencentMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public TencentMap getMap() {
        return map;
    }

    void addLabel(final Marker marker) {
        TextView label = new TextView(getContext());
        label.setText(marker.getSnippet() != null ? marker.getSnippet() : marker.getTitle());
        label.setOnClickListener(v -> map.onMarkerTapped(marker));
        addView(label);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /** The map stops its location source when it is destroyed. */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }
}
