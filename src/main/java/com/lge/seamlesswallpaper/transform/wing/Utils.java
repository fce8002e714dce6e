/*
 * Writes a debug message to the Android log under the given tag.
 */
package com.lge.seamlesswallpaper.transform.wing;

import android.util.Log;

public final class Utils {
    private Utils() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
