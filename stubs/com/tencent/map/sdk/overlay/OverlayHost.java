// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import java.util.ArrayList;
import java.util.List;

/** Holds a map's render engine and the overlays' engine-side objects. */
public class OverlayHost {
    public final RenderEngine renderEngine;
    public final List<TextListener> textListeners = new ArrayList<>();

    public OverlayHost(RenderEngine renderEngine) {
        this.renderEngine = renderEngine;
    }

    public void registerTextListener(TextListener listener) {
        if (!textListeners.contains(listener)) {
            textListeners.add(listener);
        }
    }

    public void unregisterTextListener(TextListener listener) {
        textListeners.remove(listener);
    }

    public void removePolygon(int polygonId) {
        NativeMapEngine engine = renderEngine.mapEngine;
        if (engine == null || polygonId < 0) {
            return;
        }
        engine.lock();
        try {
            engine.jni.nativeRemovePolygon(engine.handle, polygonId);
        } finally {
            engine.unlock();
        }
        renderEngine.requestRender();
    }

    public void removeElement(MapElement element) {
        element.remove();
    }
}
