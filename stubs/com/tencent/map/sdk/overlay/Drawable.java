// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import android.graphics.Rect;

/** A shape overlay the engine keeps natively. */
public interface Drawable {
    Rect getScreenBounds(Projection projection);

    Rect getBoundingRect(Projection projection);

    void onShow();

    void onHide();

    void refresh();

    boolean hitTest(float x, float y);
}
