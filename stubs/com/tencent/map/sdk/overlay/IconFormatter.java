// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** Makes a marker icon: a plain 32x48 bitmap of one colour, made once; key names it for the renderer. */
public class IconFormatter {
    public final String key;
    private final int color;
    private Bitmap bitmap;

    public IconFormatter(String key, int color) {
        this.key = key;
        this.color = color;
    }

    public synchronized Bitmap getBitmap(Resources resources) {
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
        }
        return bitmap;
    }
}
