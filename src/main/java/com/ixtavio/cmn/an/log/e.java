package com.ixtavio.cmn.an.log;

import android.util.Log;

/**
 * Log helper.
 */
public final class e {
    /**
     * Logs at debug level.
     */
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Logs at error level.
     */
    public static void c(String tag, String msg) {
        Log.e(tag, msg);
    }
}
