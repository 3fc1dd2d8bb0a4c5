package com.qihoo.antispam.holmes.a;

import com.qihoo.antispam.c.Logger;

/**
 * Counts the upload outcomes of this process and logs each.
 */
public class StatsReporter {
    private static int failures;
    private static int successes;
    private static int uploads;

    public static synchronized void reportFailure(int code) {
        failures++;
        Logger.d(null, "upload failure %d (code %d)", failures, code);
    }

    public static synchronized void reportSuccess() {
        successes++;
        Logger.d(null, "upload success %d", successes);
    }

    public static synchronized void reportUpload() {
        uploads++;
        Logger.d(null, "uploads %d", uploads);
    }
}
