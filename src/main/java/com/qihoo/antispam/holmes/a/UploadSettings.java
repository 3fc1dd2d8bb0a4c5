package com.qihoo.antispam.holmes.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The upload interval and the check that an upload can go out now. The static values come from the
 * cloud and native configuration and stay empty until set.
 */
public class UploadSettings {
    public static String cloudConfigTime;
    public static String cloudConfigVersion;
    public static String ndkAesKey;
    public static String ndkByteCode;
    public static String ndkCommands;
    public static String ndkFiles;
    public static String ndkRiskCharacteristics;

    private final Context context;
    private final int uploadInterval;

    public UploadSettings(Context context, int uploadInterval) {
        this.context = context;
        this.uploadInterval = uploadInterval;
    }

    /**
     * In milliseconds.
     */
    public int getUploadInterval() {
        return uploadInterval;
    }

    /**
     * True when a network is connected.
     */
    public boolean canUpload() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
