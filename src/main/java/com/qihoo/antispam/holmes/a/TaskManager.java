package com.qihoo.antispam.holmes.a;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs the registered conditions that are ready, one refresh after another on a background thread,
 * so a refresh asked for while one runs comes after it.
 */
public class TaskManager {
    private static TaskManager instance;
    private final List<UploadPolicies.UploadCondition> conditions = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = ExecutorFactory.create();

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void register(UploadPolicies.UploadCondition condition) {
        conditions.add(condition);
    }

    public Future<?> refresh() {
        return executor.submit(() -> {
            for (UploadPolicies.UploadCondition condition : conditions) {
                if (condition.isReady()) {
                    condition.execute();
                }
            }
        });
    }
}
