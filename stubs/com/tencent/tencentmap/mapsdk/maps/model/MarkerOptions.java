// Stand-in for the Tencent map SDK (a native map renderer that cannot run here); written from this app's callers, no vendor code.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private float rotation;
    private float alpha = 1.0f;
    private IndoorInfo indoorInfo;

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions indoorInfo(IndoorInfo indoorInfo) {
        this.indoorInfo = indoorInfo;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getRotation() {
        return rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public IndoorInfo getIndoorInfo() {
        return indoorInfo;
    }

    // Options this app never sets keep their defaults.
    public boolean isVisible() {
        // Like the getters after it, this returns a fixed value because this stub has no builder
        // method for it; in the Tencent SDK these getters report what the matching MarkerOptions
        // call set, for example visible(false) or zIndex(3).
        return true;
    }

    public float getZIndex() {
        return 0;
    }

    public int getLevel() {
        return 0;
    }

    public Object getTag() {
        return null;
    }

    public boolean isFlat() {
        return false;
    }

    public boolean isAvoidAnnocation() {
        return false;
    }

    public boolean isClockwise() {
        return true;
    }

    public boolean isFastLoad() {
        return false;
    }

    public String getContentDescription() {
        return null;
    }

    public boolean isViewInfowindow() {
        return false;
    }
}
