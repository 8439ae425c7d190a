// Stand-in for the Tencent map SDK (a native map renderer that cannot run here); written from this app's callers, no vendor code.
package com.tencent.tencentmap.mapsdk.maps.model;

/** Marker animation callback; this app only declares a field of this type. */
public interface AnimationListener {
}
