// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

/** Told when the map's state changes (e.g. its zoom level) so text labels can be laid out again. */
public interface TextListener {
    void onStateChanged(int level);
}
