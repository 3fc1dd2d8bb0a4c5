package com.qihoo.antispam.holmes.a;

public class UploadPolicies {

    /**
     * A task that TaskManager runs through execute() when isReady() holds.
     */
    public interface UploadCondition {
        boolean isReady();

        boolean accept(Object event);

        int execute();
    }
}
