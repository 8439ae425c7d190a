// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import com.tencent.map.sdk.engine.jni.models.Polygon2D;

import java.util.concurrent.locks.ReentrantLock;

/** The native map engine's handle; calls on it are made between lock() and unlock(). */
public class NativeMapEngine {
    public long handle = 1;
    public final MapJni jni;
    private final ReentrantLock mutex = new ReentrantLock();

    public NativeMapEngine(MapJni jni) {
        this.jni = jni;
    }

    public void lock() {
        mutex.lock();
    }

    public void unlock() {
        mutex.unlock();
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
