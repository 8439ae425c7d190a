// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

/** Owner of a map's overlays; overlays and info windows only hold it. */
public class OverlayManager {
}
