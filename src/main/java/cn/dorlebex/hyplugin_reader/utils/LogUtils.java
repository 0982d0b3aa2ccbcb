/*
 * Logs a throwable at error level, with its stack trace, under one fixed tag.
 */
package cn.dorlebex.hyplugin_reader.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "hyplugin_reader";

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
