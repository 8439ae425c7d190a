// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import java.util.ArrayList;
import java.util.List;

/** The overlays the render thread walks each frame; lock elements while changing it. */
public class ElementContainer {
    public final List<Renderable> elements = new ArrayList<>();
}
