// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import java.util.concurrent.locks.ReentrantLock;

/** A native object's handle (0: released); calls on it are made between lock() and unlock(). */
public class NativeHandle {
    public long handle = 1;
    public final MapJni jni;
    private final ReentrantLock mutex = new ReentrantLock();

    public NativeHandle(MapJni jni) {
        this.jni = jni;
    }

    public void lock() {
        mutex.lock();
    }

    public void unlock() {
        mutex.unlock();
    }
}
