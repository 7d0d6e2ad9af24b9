package net.jallanor.lmm.androidagent.util;

import android.util.Log;

/**
 * The agent's logging front: each level goes straight to android.util.Log with the caller's tag.
 */
public class LMMLog {
    private LMMLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
