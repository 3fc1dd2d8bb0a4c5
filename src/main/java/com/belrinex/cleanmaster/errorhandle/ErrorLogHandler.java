/*
 * Saves a caught Throwable as a small JSON file in the app cache directory, then later reports
 * those files as analytics events. saveError writes one file per error, named with the err_log_
 * prefix, the exception class name and the current time in milliseconds. reportCachedErrors lists
 * the files with that prefix and passes them to a background task. That task parses each file,
 * deletes it and sends its message and class through QHStatAgent.
 */
package com.belrinex.cleanmaster.errorhandle;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.sdk.report.QHStatAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

class ErrorLogHandler {

    static void saveError(Context context, Throwable error) {
        try {
            File file = new File(
                    context.getCacheDir(),
                    String.format(
                            Locale.getDefault(),
                            "err_log_%s_%s",
                            error.getClass().getName(),
                            System.currentTimeMillis()
                    )
            );
            // Creates the cache directory if it is absent, so that createNewFile can succeed; any
            // exception in this method is printed and swallowed.
            context.getCacheDir().mkdir();
            file.createNewFile();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("err_msg", error.getMessage());
            jsonObject.put("err_cls", error.getClass().getSimpleName());
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(jsonObject.toString().getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void reportCachedErrors(Context context) {
        if (!context.getCacheDir().exists()) {
            return;
        }
        // listFiles returns null when the directory cannot be read, which the next check handles.
        File[] files = context.getCacheDir().listFiles((dir, name) -> isErrorLogFile(dir, name));
        if (files == null) {
            return;
        }
        // Reading and reporting run on AsyncTask's executor, off the calling thread.
        AsyncTask.execute(() -> {
            reportLogFiles(files, context);
        });
    }

    private static boolean isErrorLogFile(File dir, String name) {
        return name.startsWith("err_log_");
    }

    private static void reportLogFiles(File[] files, Context context) {
        for (File file : files) {
            JSONObject jsonObject = readErrorLog(file);
            if (jsonObject == null) {
                // Files that fail to parse are skipped and left in place.
                continue;
            }
            // The file is removed before its event is sent.
            file.delete();
            Map<String, String> map = new HashMap<>(4);
            map.put("err_msg", jsonObject.optString("err_msg"));
            map.put("err_cls", jsonObject.optString("err_cls"));
            QHStatAgent.onEvent(context, "activity_thread_global_err_handle", map);
        }
    }

    static JSONObject readErrorLog(File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            // The whole file is read in one call, with the buffer sized by available().
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            fileInputStream.close();
            // The bytes are decoded with the platform default charset, matching getBytes() in
            // saveError.
            String jsonStr = new String(buffer);
            return new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
