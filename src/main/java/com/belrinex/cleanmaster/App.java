package com.belrinex.cleanmaster;

import android.app.Application;
import android.hardware.Sensor;

import com.belrinex.cleanmaster.errorhandle.GlobalErrorHandler;
import com.qihoo.antispam.c.Logger;
import com.qihoo.antispam.cell.AntiSpamManager;
import com.qihoo.antispam.cell.SensorCollector;
import com.qihoo.antispam.holmes.NativeModuleImpl;
import com.qihoo.antispam.holmes.a.ExecutorFactory;
import com.qihoo.antispam.holmes.a.TaskManager;
import com.qihoo.antispam.holmes.a.UploadSettings;
import com.qihoo.antispam.holmes.config.AppConfig;
import com.qihoo.antispam.holmes.f.UploadStore;
import com.qihoo.antispam.holmes.f.Uploader;

/**
 * The app's start: error handling, the anti-spam collectors and the report uploader.
 */
public class App extends Application {
    private static final int UPLOAD_INTERVAL_MS = 24 * 60 * 60 * 1000;
    private static final int CELL_POLL_MS = 60 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalErrorHandler.install(this);

        AntiSpamManager manager = AntiSpamManager.getInstance(this);
        SensorCollector sensors = manager.getSensorCollector();
        sensors.startThrottledSensor(Sensor.TYPE_ACCELEROMETER);
        sensors.startThrottledSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.startThrottledSensor(Sensor.TYPE_ORIENTATION);
        manager.getCellInfoCollector().getRecorder().startPolling(CELL_POLL_MS);

        try {
            AppConfig config = new AppConfig(this);
            new UploadStore(config, ExecutorFactory.create());
            Uploader uploader = new Uploader(new UploadSettings(this, UPLOAD_INTERVAL_MS), config,
                    new NativeModuleImpl(this));
            TaskManager.getInstance().register(uploader.uploadPolicy);
            TaskManager.getInstance().refresh();
        } catch (Exception e) {
            Logger.e(null, "upload not started: %s", e);
        }
    }
}
