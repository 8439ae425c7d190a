// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import com.tencent.map.sdk.engine.jni.models.MaskLayer;

import java.util.concurrent.locks.ReentrantLock;

/** The native renderer's handle; calls on it are made between lock() and unlock(). */
public class NativeRenderer {
    public long handle = 1;
    public final MapJni jni;
    private final ReentrantLock mutex = new ReentrantLock();

    public NativeRenderer(MapJni jni) {
        this.jni = jni;
    }

    public void lock() {
        mutex.lock();
    }

    public void unlock() {
        mutex.unlock();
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
