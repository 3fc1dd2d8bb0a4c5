package com.belrinex.cleanmaster;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.belrinex.cleanmaster.errorhandle.GlobalErrorHandler;
import com.qihoo.antispam.c.UploadCounter;
import com.qihoo.antispam.cell.AntiSpamManager;
import com.qihoo.antispam.holmes.a.TaskManager;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The start as the README runs it: the report server stand-in prints each report it receives.
 */
public class StartTest extends AppTestBase {
    private static final String APP_KEY = "belrinex-cleanmaster";

    @Test
    public void startInstallsErrorHandlingAndSetsCollectorsAndStoreGoing() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof GlobalErrorHandler);
        assertFalse(shadowOf(app.getSystemService(SensorManager.class)).getListeners().isEmpty());
        assertTrue(new File(app.getFilesDir(), "holmes/bin").isDirectory());
        AntiSpamManager manager = AntiSpamManager.getInstance(app);
        for (int i = 0; i < 500 && manager.getCellInfoCollector().getRecorder().drainRecords().length() == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, manager.getCellInfoCollector().getRecorder().drainRecords().length());
    }

    @Test
    public void startUploadsOncePerIntervalAndNewPermissionsSendTheCollectedData() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("holmes", 0);
        JSONObject first = report(prefs.getString("sid_" + APP_KEY, ""));
        assertEquals(APP_KEY, first.getString("$appkey"));
        assertEquals("1.0.0", first.getString("$appVersion"));
        assertTrue(first.has("new_info"));
        assertEquals(0, prefs.getInt("post_log_status", -2));
        assertEquals(1, prefs.getLong("uploadTimes", 0));
        assertEquals(1, UploadCounter.load(app, APP_KEY));

        int received = server.reports().size();
        restart();
        awaitTasks();
        assertEquals(received, server.reports().size());

        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setNetworkOperator("46001");
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(4660, 12345);
        telephony.setCellLocation(location);
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0f, 0f, 9.8f})
                .build());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TaskManager.getInstance().refresh().get(30, SECONDS);

        assertEquals(received + 1, server.reports().size());
        JSONObject second = report(prefs.getString("sid_" + APP_KEY, ""));
        assertEquals(1, second.getInt("mnc"));
        assertEquals(12345, second.getInt("cid"));
        JSONObject collected = second.getJSONObject("new_info");
        assertTrue(collected.has("cell_info"));
        assertTrue(collected.getJSONArray("cell_records").length() > 0);
        assertEquals(9.8, collected.getJSONObject("sensors").getJSONArray("1").getJSONArray(0).getDouble(2), 1e-4);
        assertEquals(2, prefs.getLong("uploadTimes", 0));
    }

    /**
     * The device part of the report that the server answered with this id.
     */
    private static JSONObject report(String sid) throws Exception {
        return new JSONObject(server.reports().get(sid)).getJSONObject("d");
    }
}
