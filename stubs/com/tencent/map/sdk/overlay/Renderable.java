// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import javax.microedition.khronos.opengles.GL10;

/** Something the render thread draws each frame. */
public interface Renderable {
    void draw(GL10 gl);

    boolean isVisible();

    void setVisible(boolean visible);
}
