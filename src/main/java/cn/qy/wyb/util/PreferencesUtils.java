/*
 * Stores and reads strings under the listed keys in one private preferences file; every call
 * reopens that file by name through the context.
 */
package cn.qy.wyb.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage of the app (SharedPreferences file "wyb").
 */
public class PreferencesUtils {
    public static final String KEY_TOKEN = "token";
    public static final String KEY_WX_BIND = "wx_bind";
    public static final String KEY_USER_INFO = "user_info";

    private static final String FILE_NAME = "wyb";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when the key was never stored.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following
        // getString sees the value without waiting.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
