/*
 * Decides when to send app and device data to a server, sends it, and records the outcome.
 * uploadPolicy.isReady combines shouldUpload with settings.canUpload, and uploadPolicy.execute
 * runs upload. upload calls uploadOnce, which runs sendPayload (buildPayload, then buildBody, then
 * HttpTransport.send) and then handleResponse. State passes through the "holmes"
 * SharedPreferences: post_log_status and lastUploadTime are written after a response and read by
 * shouldUpload, uploadTimes is also read by buildBaseInfo, and pms keeps the PmsCollector state
 * across restarts. Most methods first offer the call to ExtensionInvoker and return its value
 * unchanged when it reports the call handled.
 */
package com.qihoo.antispam.holmes.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.antispam.c.ChannelStamp;
import com.qihoo.antispam.c.HttpClient;
import com.qihoo.antispam.c.Logger;
import com.qihoo.antispam.c.PermissionChecker;
import com.qihoo.antispam.c.UploadCounter;
import com.qihoo.antispam.holmes.NativeModuleImpl;
import com.qihoo.antispam.holmes.a.ExecutorFactory;
import com.qihoo.antispam.holmes.a.PmsCollector;
import com.qihoo.antispam.holmes.a.StatsReporter;
import com.qihoo.antispam.holmes.a.TaskManager;
import com.qihoo.antispam.holmes.a.UploadPolicies;
import com.qihoo.antispam.holmes.a.UploadSettings;
import com.qihoo.antispam.holmes.b.HttpTransport;
import com.qihoo.antispam.holmes.c.BaseInfoBuilder;
import com.qihoo.antispam.holmes.c.CloudInfoBuilder;
import com.qihoo.antispam.holmes.config.AppConfig;
import com.qihoo.antispam.holmes.config.ConfigConstants;
import com.qihoo.antispam.holmes.interfaces.PayloadEncryptor;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import litchi_10606.ExtensionDispatcher;
import litchi_10606.ExtensionInvoker;
import litchi_10606.ExtensionResult;

import org.json.JSONException;
import org.json.JSONObject;

public class Uploader {
    // Hot-patch hook: when set, instrumented methods may be answered by the dispatcher instead.
    public static ExtensionDispatcher changeQuickRedirect;
    /**
     * Supplies the minimum upload interval and the canUpload gate used by uploadPolicy.
     */
    private final UploadSettings settings;
    /**
     * Holds post_log_status, uploadTimes, lastUploadTime and pms; edits are staged on one editor
     * and applied together.
     */
    private final SharedPreferences holmesPrefs;
    public boolean uploading = false;
    private final AppConfig appConfig;
    SharedPreferences netexpPrefs;
    private final PayloadEncryptor encryptor;
    private final String postLogStatusKey = "post_log_status";
    /**
     * Static, so it is shared by every instance in the process; getServerUrl clears it the first
     * time it picks the primary URL for type 1, or for type 2 below Android P.
     */
    private static boolean firstRun = true;
    private final String pmsKey = "pms";
    /**
     * Reports whether READ_PHONE_STATE is granted, unless the dispatcher answers first.
     */
    Callable<Boolean> permissionCheck = new Callable<Boolean>() {
        public static ExtensionDispatcher changeQuickRedirect;

        @Override
        public Boolean call() {
            ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[0], this, changeQuickRedirect, false, 136,
                    new Class[0], Boolean.class);
            if (proxyResult.handled) {
                return (Boolean) proxyResult.value;
            }
            return PermissionChecker.hasPermission(appConfig.context, "android.permission.READ_PHONE_STATE");
        }
    };
    private final ExecutorService executor = ExecutorFactory.create();
    /**
     * Upload condition handed to the upload policies: isReady gates, execute performs one upload
     * and returns 0 or -1.
     */
    public UploadPolicies.UploadCondition uploadPolicy = new UploadPolicies.UploadCondition() {
        public static ExtensionDispatcher changeQuickRedirect;

        @Override
        public boolean isReady() {
            ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[0], this, changeQuickRedirect, false, 134,
                    new Class[0], boolean.class);
            if (proxyResult.handled) {
                return (Boolean) proxyResult.value;
            }
            // shouldUpload runs first, so when it returns false settings.canUpload is not called.
            return shouldUpload() && settings.canUpload();
        }

        @Override
        public boolean accept(Object e) {
            // Returns false for any argument.
            return false;
        }

        @Override
        public int execute() {
            ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[0], this, changeQuickRedirect, false, 135,
                    new Class[0], int.class);
            if (proxyResult.handled) {
                return (Integer) proxyResult.value;
            }
            return upload();
        }
    };

    public Uploader(final UploadSettings settings, final AppConfig appConfig,
                    final PayloadEncryptor encryptor) {
        this.settings = settings;
        this.appConfig = appConfig;
        holmesPrefs = appConfig.context.getSharedPreferences("holmes", Context.MODE_PRIVATE);
        netexpPrefs = appConfig.context.getSharedPreferences("netexp",Context.MODE_PRIVATE);
        this.encryptor = encryptor;
        PmsCollector.init(appConfig.context);
        // Restores the string that shouldUpload last saved under pms; before any save it receives
        // an empty string.
        PmsCollector.load(holmesPrefs.getString(pmsKey, ""));
    }

    /**
     * Returns what uploadOnce returns: 0 after an HTTP 200, -1 otherwise. If uploadOnce itself
     * throws, the trace is printed and 0 is returned, the same value as success.
     */
    public int upload() {
        ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[0], this, changeQuickRedirect, false, 119,
                new Class[0], int.class);
        if (proxyResult.handled) {
            return (Integer) proxyResult.value;
        }
        int ret = 0;
        try {
            ret = uploadOnce();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * putOpt drops a null channel instead of writing it. $times is the number of successful
     * uploads recorded before this one, so it is 0 on the first upload.
     */
    private JSONObject buildBaseInfo() throws JSONException {
        ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[0], this, changeQuickRedirect, false, 120,
                new Class[0], JSONObject.class);
        if (proxyResult.handled) {
            return (JSONObject) proxyResult.value;
        }
        JSONObject ji = new JSONObject();
        ji.put("$appkey", appConfig.appKey);
        ji.putOpt("$channel", appConfig.channel);
        ji.put("$package", appConfig.packageName);
        ji.put("$appVersion", appConfig.appVersion);
        ji.put("$sdkVersion", appConfig.sdkVersion);
        ji.put("$sdkInstanceId", appConfig.sdkInstanceId);
        ji.putOpt("$times", holmesPrefs.getLong("uploadTimes", 0));
        ji.put("$instanceId", appConfig.instanceId);
        ji.put("$m2", appConfig.m2);
        return ji;
    }

    /**
     * Used in error messages. A failure while filling the object is printed, and whatever was
     * added so far is returned, so callers inside catch blocks do not get a second exception.
     */
    public String buildInfoString() {
        ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[0], this, changeQuickRedirect, false, 121,
                new Class[0], String.class);
        if (proxyResult.handled) {
            return (String) proxyResult.value;
        }
        JSONObject ji = new JSONObject();
        try {
            ji.put("$appkey", appConfig.appKey);
            ji.putOpt("$channel", appConfig.channel);
            ji.put("$package", appConfig.packageName);
            ji.put("$appVersion", appConfig.appVersion);
            ji.put("$sdkVersion", appConfig.sdkVersion);
            ji.put("$OsVersion", appConfig.osVersion);
            ji.putOpt("$Devicemodel", appConfig.deviceModel);
            ji.put("$m2", appConfig.m2);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ji.toString();
    }

    /**
     * Assembles options as {"d": base info merged with device info, plus any non-empty extra
     * fields}. It then lets the encryptor write into payload, which already holds $appkey.
     * buildBaseInfo runs outside the try, so its JSONException reaches the caller directly. Any
     * Throwable inside the try is logged and rethrown as JSONException.
     */
    private JSONObject buildPayload() throws JSONException {
        ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[0], this, changeQuickRedirect, false, 122,
                new Class[0], JSONObject.class);
        if (proxyResult.handled) {
            return (JSONObject) proxyResult.value;
        }
        JSONObject options = new JSONObject();
        JSONObject jsonData = buildBaseInfo();
        JSONObject payload = new JSONObject();
        try {
            JSONObject baseInfo = BaseInfoBuilder.build(appConfig.context, appConfig);

            JSONObject appInfo = CloudInfoBuilder.build(appConfig.context,appConfig);

            // Cloud config fields are added only when CloudInfoBuilder returned an object and the
            // value is non-empty.
            if(appInfo != null && !TextUtils.isEmpty(UploadSettings.cloudConfigTime)){
                appInfo.put("cloud_config_time",UploadSettings.cloudConfigTime);
            }
            if(appInfo != null && !TextUtils.isEmpty(UploadSettings.cloudConfigVersion)){
                appInfo.put("cloud_config_version",UploadSettings.cloudConfigVersion);
            }

            if (appInfo != null) {
                baseInfo.put("new_info", appInfo);
            }
            // A key present in both objects ends up with the BaseInfoBuilder value, because it is
            // written over the value from buildBaseInfo.
            Iterator<String> keys = baseInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                jsonData.putOpt(key, baseInfo.get(key));
            }
            options.put("d", jsonData);

            // Each of these fields is added only when non-empty, so the server sees the key absent
            // rather than empty.
            if (!TextUtils.isEmpty(UploadSettings.ndkAesKey)) {
                options.put("aes_key", UploadSettings.ndkAesKey);
            }
            if (!TextUtils.isEmpty(UploadSettings.ndkByteCode)) {
                options.put("bycode", UploadSettings.ndkByteCode);
            }
            if (!TextUtils.isEmpty(UploadSettings.ndkCommands)) {
                options.put("commands", UploadSettings.ndkCommands);
            }
            if (!TextUtils.isEmpty(UploadSettings.ndkFiles)) {
                options.put("files", UploadSettings.ndkFiles);
            }
            if (!TextUtils.isEmpty(UploadSettings.ndkRiskCharacteristics)) {
                options.put("risk_characteristics", UploadSettings.ndkRiskCharacteristics);
            }

            payload.put("$appkey", appConfig.appKey);
            // Only the presence of the key is logged, masked as "***"; the other fields are logged
            // in full.
            Logger.d(null, "m_NDK_DATA_AES_KEY=%s", TextUtils.isEmpty(UploadSettings.ndkAesKey) ? "" : "***");
            Logger.d(null, "m_NDK_DATA_COMMANDS=%s", UploadSettings.ndkCommands);
            Logger.d(null, "m_NDK_DATA_FILES=%s", UploadSettings.ndkFiles);
            Logger.d(null, "m_NDK_DATA_RISK_CHARACTERISTICS=%s", UploadSettings.ndkRiskCharacteristics);
            // The AES key is kept out of the logged copy of the options.
            JSONObject loggedOptions = new JSONObject(options.toString());
            loggedOptions.remove("aes_key");
            Logger.d(null, "options=" + loggedOptions.toString());
            // The encryptor reads options and writes its output into payload, which buildPayload
            // returns.
            encryptor.buildEncryptData(appConfig.context, options, payload);
        } catch (Throwable t) {
            Logger.e(null, "makePayload_error：%s", buildInfoString() + ":" + t.toString());
            t.printStackTrace();
            // A payload without its data is not sent: uploadOnce reports the failure.
            throw new JSONException(t.toString());
        }
        Logger.d(null, "%s", "makePayload out");
        return payload;
    }

    /**
     * Produces the POST body "p=holmes&organization=…&…&chs=…&content=<Base64 of payload JSON>",
     * with every value URL-encoded by formValue.
     */
    private byte[] buildBody(final JSONObject payload) {
        ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[]{payload}, this, changeQuickRedirect, false,
                123, new Class[]{JSONObject.class}, byte[].class);
        if (proxyResult.handled) {
            return (byte[]) proxyResult.value;
        }
        // NO_WRAP keeps line breaks out of the form body. getBytes() uses the platform default
        // charset. Each value is URL-encoded, so a '+', '/', '&' or space reaches the server as sent.
        String contBase64 = formValue(Base64.encodeToString(payload.toString().getBytes(), Base64.NO_WRAP));
        String formFields = "organization="+formValue(appConfig.organization)+"&appkey="+ formValue(appConfig.appKey) + "&productId="+ formValue(appConfig.productId) + "&channel="+  formValue(appConfig.channel) + "&m2="+ formValue(appConfig.m2) + "&m1="+ formValue(appConfig.m1) + "&packag="+  formValue(appConfig.packageName)
                + "&devicemodel="+  formValue(appConfig.deviceModel) + "&osv="+  formValue(appConfig.osVersion) + "&sdkver="+ formValue(appConfig.sdkVersion) +
                "&sdkUpdateVersion="+formValue(appConfig.sdkUpdateVersion)+"&appVersion="+formValue(appConfig.appVersion)+"&chs="+formValue(ChannelStamp.get());
        String body = String.format("p=holmes&%s&content=%s", formFields, contBase64);
        Logger.d(null, "buildBody: body: " + body);
        // URL encoding leaves only ASCII characters, so the default charset gives the same bytes
        // here.
        return body.getBytes();
    }

    /**
     * A null value is sent as "null", as plain concatenation gives.
     */
    private static String formValue(Object value) {
        try {
            // UTF-8 is required on every Java platform, so the IllegalStateException branch is not
            // reached in practice.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The body is built once, sent to the selected server, and then sent again to the test server
     * in test mode. Only the main server's response is returned. If the main send throws, the test
     * send is skipped.
     */
    private HttpTransport.HttpResponse sendPayload()
            throws MalformedURLException, JSONException {
        ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[0], this, changeQuickRedirect, false, 124,
                new Class[0], HttpTransport.HttpResponse.class);
        if (proxyResult.handled) {
            return (HttpTransport.HttpResponse) proxyResult.value;
        }
        byte[] body = buildBody(buildPayload());
        // A serverMode of 1 picks getServerUrlByType(1), which is SERVER_URL_ALT. Any other
        // serverMode uses getServerUrl(serverType); for example, serverMode 0 with serverType 1
        // gives SERVER_URL on the first call and SERVER_URL_BACKUP after that.
        HttpTransport.HttpResponse resp = HttpTransport.send((1!=appConfig.serverMode) ? getServerUrl(appConfig.serverType):getServerUrlByType(appConfig.serverMode), body);
        // The test response is ignored. An exception thrown here still propagates to uploadOnce,
        // which then returns -1 without calling handleResponse.
        sendTestPayload(body);
        return resp;
    }

    private void sendTestPayload(byte[] body) throws MalformedURLException {
        if (ExtensionInvoker.invoke(new Object[]{body}, this, changeQuickRedirect, false, 125,
                new Class[]{byte[].class}, void.class).handled) {
            return;
        }
        // Sends only when test mode is on and a test URL is set; otherwise the missing URL is just
        // logged.
        if (appConfig.testMode) {
            Log.e("holmes", "mTestServerUrl:" + appConfig.testServerUrl);
            if (!TextUtils.isEmpty(appConfig.testServerUrl)) {
                HttpTransport.send(appConfig.testServerUrl, body);
            } else {
                Log.e("holmes", "mTestServerUrl null");
            }
        }
    }

    /**
     * Only a non-empty server id is passed to NativeModuleImpl.SaveID, together with the app key.
     */
    private void saveServerId(HttpTransport.HttpResponse resp) {
        if (ExtensionInvoker.invoke(new Object[]{resp}, this, changeQuickRedirect, false, 126,
                new Class[]{HttpTransport.HttpResponse.class}, void.class).handled) {
            return;
        }

        String sid = resp.getServerId();
        if (!TextUtils.isEmpty(sid)) {
            NativeModuleImpl.SaveID(sid, appConfig.appKey);
        }
    }

    /**
     * Read-increment-write on the per-app-key counter kept by UploadCounter, returning the new
     * value; for example, a stored 4 is saved and returned as 5. This counter is separate from
     * uploadTimes in holmesPrefs.
     */
    private long incrementUploadCount() {
        ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[0], this, changeQuickRedirect, false, 127,
                new Class[0], long.class);
        if (proxyResult.handled) {
            return (Long) proxyResult.value;
        }
        long uploadCount = UploadCounter.load(appConfig.context, appConfig.appKey);
        UploadCounter.save(appConfig.context, appConfig.appKey, ++uploadCount);
        return uploadCount;
    }

    /**
     * Only stages changes on the editor; nothing is saved until handleResponse calls apply.
     * Clearing the status to 0 stops shouldUpload from retrying at once. uploadTimes is read back
     * from prefs, so a stored 3 becomes 4.
     */
    private void markUploadSuccess(SharedPreferences.Editor ed) {
        if (ExtensionInvoker.invoke(new Object[]{ed}, this, changeQuickRedirect, false, 128,
                new Class[]{SharedPreferences.Editor.class}, void.class).handled) {
            return;
        }
        ed.putInt(postLogStatusKey, 0);
        ed.putLong("uploadTimes", holmesPrefs.getLong("uploadTimes", 0) + 1);
        ed.putLong("lastUploadTime", System.currentTimeMillis());
    }

    /**
     * A status of -1 makes the next shouldUpload return true regardless of the interval.
     */
    private void markUploadFailure(SharedPreferences.Editor ed) {
        if (ExtensionInvoker.invoke(new Object[]{ed}, this, changeQuickRedirect, false, 129,
                new Class[]{SharedPreferences.Editor.class}, void.class).handled) {
            return;
        }
        ed.putInt(postLogStatusKey, -1);
    }

    /**
     * Only HTTP 200 counts as success; any other code, such as 204 or 500, returns -1 and is
     * reported to StatsReporter with that code.
     */
    private int handleResponse(HttpTransport.HttpResponse resp) {
        ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[]{resp}, this, changeQuickRedirect, false,
                130, new Class[]{HttpTransport.HttpResponse.class}, int.class);
        if (proxyResult.handled) {
            return (Integer) proxyResult.value;
        }
        int ret = 0;

        SharedPreferences.Editor ed = this.holmesPrefs.edit();

        if (HttpURLConnection.HTTP_OK != resp.code) {
            ret = -1;
            markUploadFailure(ed);
            StatsReporter.reportFailure(resp.code);
        } else {
            markUploadSuccess(ed);
            saveServerId(resp);
            incrementUploadCount();
            StatsReporter.reportSuccess();
            StatsReporter.reportUpload();

            // The task refresh runs only after a successful upload.
            TaskManager.getInstance().refresh();
        }
        Log.e("holmes", "POST_LOG_STATUS code : " + resp.code);
        // A single apply saves whichever branch's edits were staged; apply writes to disk
        // asynchronously.
        ed.apply();
        return ret;
    }

    /**
     * Any Throwable from building, sending or handling the response gives -1. Outside debug mode,
     * the error text with the SDK version is also posted to ERROR_LOG_URL.
     */
    private int uploadOnce() {
        ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[0], this, changeQuickRedirect, false, 131,
                new Class[0], int.class);
        if (proxyResult.handled) {
            return (Integer) proxyResult.value;
        }
        int ret = 0;
        Log.e("holmes", "uploadOnce in");
        try {
            HttpTransport.HttpResponse resp = sendPayload();
            ret = handleResponse(resp);
        } catch (Throwable t) {
            String loginfo = buildInfoString() + ":" + t.toString();
            String logmsg = "uploadOnce_error:sdkver:" + ConfigConstants.SDK_VERSION + ":" + loginfo;
            if (!appConfig.debugMode) {
                HttpClient.send("POST", ConfigConstants.ERROR_LOG_URL, logmsg.getBytes());
            }
            Logger.e(null, "uploadOnce_error:%s", logmsg);
            t.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    /**
     * Checks run in a fixed order: debug mode gives false, then forceUpload gives true, then
     * pending PmsCollector items give true, then a stored failure status gives true. Otherwise the
     * result is true once the interval has passed. Any Throwable gives false.
     */
    public boolean shouldUpload() {
        ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[0], this, changeQuickRedirect, false, 132,
                new Class[0], boolean.class);
        if (proxyResult.handled) {
            return (Boolean) proxyResult.value;
        }
        if (appConfig.debugMode) {
            Logger.d(null, "%s", "shouldUpload mDebugMode" + appConfig.debugMode);
            return false;
        }
        if (appConfig.forceUpload) {
            Logger.d(null, "%s", " shouldUpload mDebugMode true");
            return true;
        }
        try {
            boolean hasNewPms = PmsCollector.getPending().size() > 0;
            if (hasNewPms) {
                SharedPreferences.Editor ed = holmesPrefs.edit();
                // The serialized state is saved before returning, so it is persisted even if the
                // upload that follows fails.
                ed.putString(pmsKey, PmsCollector.serialize());
                ed.apply();
                return true;
            }

            int postLogStatus = holmesPrefs.getInt(postLogStatusKey, 0);
            if (-1 == postLogStatus) {
                Logger.d(null, "%s", "postlogstatus->" + postLogStatus);
                return true;
            }

            int interval = settings.getUploadInterval();
            long lastUploadTime = holmesPrefs.getLong("lastUploadTime", 0);

            // The interval is compared against milliseconds. For example, with an interval of
            // 3600000 and a last upload 1000000 ms ago, the result is false. lastUploadTime
            // defaults to 0, so the first check passes. A clock set backwards gives a negative
            // difference, which also returns false.
            if ((System.currentTimeMillis() - lastUploadTime) < interval) {
                return false;
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Type 0 and unknown types give SERVER_URL. Type 1 gives SERVER_URL on the first such call in
     * the process and SERVER_URL_BACKUP afterwards. Type 2 gives SERVER_URL on Android P and
     * later, and behaves like type 1 below P.
     */
    public static String getServerUrl(int type){
        String serverUrl;
        if(type==0){
            serverUrl = ConfigConstants.SERVER_URL;
        }else if(1==type){
            if(firstRun){
                firstRun = false;
                serverUrl = ConfigConstants.SERVER_URL;
            }else {
                serverUrl = ConfigConstants.SERVER_URL_BACKUP;
            }
        }else if(2==type){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                serverUrl = ConfigConstants.SERVER_URL;
            }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                if(firstRun){
                    firstRun = false;
                    serverUrl = ConfigConstants.SERVER_URL;
                }else {
                    serverUrl = ConfigConstants.SERVER_URL_BACKUP;
                }
            }else{
                serverUrl = ConfigConstants.SERVER_URL;
            }
        }else{
            serverUrl = ConfigConstants.SERVER_URL;
        }
        return serverUrl;
    }

    public static String getServerUrlByType(int serverMode) {
        ExtensionResult proxyResult = ExtensionInvoker.invoke(new Object[]{serverMode}, null, changeQuickRedirect,
                true, 133, new Class[]{int.class}, String.class);
        if (proxyResult.handled) {
            return (String) proxyResult.value;
        }
        String serverUrl = "";
        if (serverMode == 0) {
            serverUrl = ConfigConstants.SERVER_URL;
        } else if (1 == serverMode) {
            serverUrl = ConfigConstants.SERVER_URL_ALT;
        }
        // Falls back to SERVER_URL for an unknown mode, or when SERVER_URL_ALT is empty.
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = ConfigConstants.SERVER_URL;
        }
        return serverUrl;
    }
}
