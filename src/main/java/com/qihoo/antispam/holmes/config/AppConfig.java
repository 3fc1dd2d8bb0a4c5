package com.qihoo.antispam.holmes.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * What the reports say of the app and the device, and how they are sent. The app key and channel
 * are the manifest's meta-data "holmes_appkey" and "holmes_channel".
 */
public class AppConfig {
    public final Context context;
    public String appKey;
    public String channel;
    public String organization;
    public String productId;
    public String packageName;
    public String appVersion;
    public String sdkVersion = ConfigConstants.SDK_VERSION;
    public String sdkUpdateVersion;
    public String sdkInstanceId;
    public String instanceId;
    public String m1;
    public String m2;
    public String osVersion = Build.VERSION.RELEASE;
    public String deviceModel = Build.MODEL;
    public int serverMode;
    public int serverType;
    public boolean debugMode;
    public boolean forceUpload;
    public boolean testMode;
    public String testServerUrl;

    public AppConfig(Context context) throws PackageManager.NameNotFoundException {
        this.context = context;
        packageName = context.getPackageName();
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        appVersion = info.versionName;
        debugMode = (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Bundle meta = info.applicationInfo.metaData;
        if (meta != null) {
            appKey = meta.getString("holmes_appkey");
            channel = meta.getString("holmes_channel");
        }
        m2 = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
