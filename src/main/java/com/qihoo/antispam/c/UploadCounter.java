package com.qihoo.antispam.c;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The number of successful uploads per appKey, kept in the "holmes_upload_count" preferences.
 */
public class UploadCounter {

    public static long load(Context context, String appKey) {
        return prefs(context).getLong(appKey, 0);
    }

    public static void save(Context context, String appKey, long count) {
        prefs(context).edit().putLong(appKey, count).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("holmes_upload_count", Context.MODE_PRIVATE);
    }
}
