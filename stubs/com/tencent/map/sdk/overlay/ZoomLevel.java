// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

public enum ZoomLevel {
    /** A state change that text listeners ignore. */
    IGNORED(-1);

    public final int level;

    ZoomLevel(int level) {
        this.level = level;
    }
}
