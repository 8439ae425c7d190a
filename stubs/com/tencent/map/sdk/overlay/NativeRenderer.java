// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import com.tencent.map.sdk.engine.jni.models.MaskLayer;

/** The native renderer's handle. */
public class NativeRenderer extends NativeHandle {

    public NativeRenderer(MapJni jni) {
        super(jni);
    }

    public int addMaskLayer(MaskLayer layer) {
        lock();
        try {
            return handle == 0 ? -1 : jni.nativeAddMaskLayer(handle, layer);
        } finally {
            unlock();
        }
    }
}
