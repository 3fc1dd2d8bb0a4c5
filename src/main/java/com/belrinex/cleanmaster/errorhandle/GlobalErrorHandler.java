package com.belrinex.cleanmaster.errorhandle;

import android.content.Context;

/**
 * The app's handler of uncaught errors: saves each through ErrorLogHandler, then hands it on to the
 * handler that was there before.
 */
public class GlobalErrorHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private GlobalErrorHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    /**
     * Installs the handler and reports the error logs that earlier runs saved.
     */
    public static void install(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(
                new GlobalErrorHandler(context, Thread.getDefaultUncaughtExceptionHandler()));
        ErrorLogHandler.reportCachedErrors(context);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        ErrorLogHandler.saveError(context, error);
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
