// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.core.functions.animation;

import com.tencent.map.lib.basemap.data.GeoPoint;

/** A marker animation run frame by frame by the renderer; the stand-in ends at its first frame and moves nothing. */
public class GlAnimation {
    public interface SetAnimatePropertyListener {
        void setRotate(float rotation, float rotateX, float rotateY, float rotateZ);

        void setAlpha(float alpha);

        void setScale(float scaleX, float scaleY);

        void setPosition(int latitudeE6, int longitudeE6);

        void setRatio(float ratio);
    }

    private boolean running;

    public boolean startAnimation(GeoPoint from, GeoPoint to) {
        running = from != null && to != null;
        return running;
    }

    public void drawAnimation() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
