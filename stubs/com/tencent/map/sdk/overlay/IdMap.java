// Stand-in for the Tencent map renderer internals (native code that cannot run here); written from this app's callers, no vendor code.
package com.tencent.map.sdk.overlay;

import java.util.HashMap;

/** Ids recorded against ids (e.g. a polygon's border line). */
public class IdMap<K, V> extends HashMap<K, V> {
}
