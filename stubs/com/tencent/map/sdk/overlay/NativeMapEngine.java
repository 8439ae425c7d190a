// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import com.tencent.map.sdk.engine.jni.models.Polygon2D;

/** The native map engine's handle. */
public class NativeMapEngine extends NativeHandle {

    public NativeMapEngine(MapJni jni) {
        super(jni);
    }

    public int addPolygon(Polygon2D polygon) {
        lock();
        try {
            return handle == 0 ? -1 : jni.nativeAddPolygon(handle, polygon);
        } finally {
            unlock();
        }
    }
}
