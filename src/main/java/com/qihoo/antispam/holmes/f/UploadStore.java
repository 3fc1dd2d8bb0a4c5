/*
 * Works out a storage file path inside the app's private files directory and creates the directory
 * that holds it. It keeps the config, the "holmes" preferences and the given executor for later
 * use.
 */
package com.qihoo.antispam.holmes.f;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.antispam.c.PathUtil;
import com.qihoo.antispam.holmes.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import litchi_10606.ExtensionDispatcher;

public class UploadStore {
    public static ExtensionDispatcher changeQuickRedirect;
    private final Context context;
    private final SharedPreferences prefs;
    private final AppConfig config;
    /**
     * Only the parent directory is created here; the file itself is not created.
     */
    private File storeFile;
    private ExecutorService executor;

    public UploadStore(final AppConfig config, final ExecutorService executor) throws IOException {
        this.config = config;
        context = config.context;
        prefs = context.getSharedPreferences("holmes", Context.MODE_PRIVATE);
        this.executor = executor;

        storeFile = PathUtil.join(context.getFilesDir(), "holmes", "bin", "u");
        File d = storeFile.getParentFile();
        // An existing directory skips mkdirs; a missing one that mkdirs cannot create makes the
        // constructor throw.
        if (!d.exists() && !d.mkdirs()) {
            throw new IOException("unable create dir:" + d);
        }
    }
}
