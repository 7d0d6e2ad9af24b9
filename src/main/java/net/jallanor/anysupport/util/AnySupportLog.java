/*
 * Thin wrappers over android.util.Log that are gated by the DEBUG constant. Only the two-argument
 * e logs regardless of DEBUG. The three-argument overloads write to Logcat only when DEBUG is
 * true, whatever isFileLog holds.
 */
package net.jallanor.anysupport.util;

import android.util.Log;

public class AnySupportLog {
    public static final boolean DEBUG = true;

    public static void i(String tag, String text) {
        if (!DEBUG) return;

        Log.i(tag,text);
    }

    public static void w(String tag, String text) {
        if (!DEBUG) return;

        Log.w(tag,text);
    }

    public static void d(String tag, String text) {
        if (!DEBUG) return;

        Log.d(tag,text);
    }

    /**
     * Errors skip the DEBUG check and are always sent to Logcat.
     */
    public static void e(String tag, String text) {
        Log.e(tag,text);
    }

    public static void v(String tag, String text) {
        if (!DEBUG) return;

        Log.v(tag,text);
    }

    public static void i(String tag, String text, boolean isFileLog) {

        // The early return applies only when both DEBUG and isFileLog are false, but the Logcat
        // write below still requires DEBUG.
        if (!DEBUG && !isFileLog) return;

        if (DEBUG) Log.i(tag, text);
    }

    public static void w(String tag, String text, boolean isFileLog) {

        if (!DEBUG && !isFileLog) return;

        if (DEBUG) Log.w(tag, text);
    }

    public static void d(String tag, String text, boolean isFileLog) {

        if (!DEBUG && !isFileLog) return;

        if (DEBUG) Log.d(tag,text);
    }

    public static void e(String tag, String text, boolean isFileLog) {

        if (!DEBUG && !isFileLog) return;

        if (DEBUG) Log.e(tag, text);
    }

    public static void v(String tag, String text, boolean isFileLog) {
        if (!DEBUG && !isFileLog) return;

        if (DEBUG) Log.v(tag, text);
    }
}
