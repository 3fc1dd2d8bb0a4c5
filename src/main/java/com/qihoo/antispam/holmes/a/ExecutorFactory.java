package com.qihoo.antispam.holmes.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorFactory {

    /**
     * A single background thread that does not keep the process alive.
     */
    public static ExecutorService create() {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "holmes");
            thread.setDaemon(true);
            return thread;
        });
    }
}
