/*
 * Static logging helpers whose method bodies are all empty, so every call ignores its tag and
 * message and returns immediately; the TAG constant is copied from Constant.TAG.
 */
package cn.qy.wyb.util;

import cn.qy.wyb.constant.Constant;

/**
 * Logging helpers. Output is disabled: every method is a no-op.
 */
public class LogUtil {
    private static final String TAG = Constant.TAG;

    /**
     * Throwing here, as well as being private, blocks creating an instance even through
     * reflection.
     */
    private LogUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Message-only overloads and tag-taking overloads behave identically.
     */
    public static void LogD(String msg) {
    }

    public static void LogD(String tag, String msg) {
    }

    public static void LogI(String msg) {
    }

    public static void LogI(String tag, String msg) {
    }

    public static void LogW(String tag, String msg) {
    }

    public static void LogE(String tag, String msg) {
    }

    public static void LogE(String msg) {
    }

    public static void LogV(String msg) {
    }

    public static void v(String tag, String msg) {
    }

}
