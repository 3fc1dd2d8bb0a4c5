package com.qihoo.antispam.c;

import android.util.Log;

/**
 * Logs through android.util.Log under the tag "holmes" when none is given. The message is
 * formatted only when arguments are given, so a plain message may hold '%'.
 */
public class Logger {
    private static final String TAG = "holmes";

    public static void d(String tag, String format, Object... args) {
        Log.d(tag == null ? TAG : tag, message(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag == null ? TAG : tag, message(format, args));
    }

    private static String message(String format, Object[] args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
