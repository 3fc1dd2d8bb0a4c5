/*
 * Checks, under Robolectric, how the collector taken from the AntiSpamManager singleton turns
 * sensor events into data. Events pushed through the shadow SensorManager are read back either as
 * JSON batches keyed by sensor type or as a flat list of samples. Each drain empties what it
 * returns, so a second drain right after gives nothing.
 */
package com.qihoo.antispam.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.belrinex.cleanmaster.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class SensorCollectorTest extends AppTestBase {
    private SensorCollector collector;

    @Before
    public void setUp() {
        collector = AntiSpamManager.getInstance(app).getSensorCollector();
    }

    @Test
    public void accelerometerAndMagneticFieldGiveBatchesAndADerivedOrientation() throws Exception {
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
        send(Sensor.TYPE_MAGNETIC_FIELD, 25f, 0f, -40f);

        JSONObject batches = collector.drainBatches();
        // Three keys: "1" for the accelerometer, "2" for the magnetic field, and "3" for an
        // orientation the collector derives from both readings.
        assertEquals(3, batches.length());
        JSONArray accelerometer = batches.getJSONArray("1").getJSONArray(0);
        assertEquals(4, accelerometer.length());
        // The row has four entries, and the third is the z value 9.8.
        assertEquals(9.8, accelerometer.getDouble(2), 1e-4);
        assertEquals(-40, batches.getJSONArray("2").getJSONArray(0).getDouble(2), 1e-4);
        JSONArray orientation = batches.getJSONArray("3").getJSONArray(0);
        // With gravity on +z and the field along +x, the first orientation value is expected to be
        // -pi/2.
        assertEquals(-Math.PI / 2, orientation.getDouble(0), 1e-4);
        assertEquals(0, collector.drainBatches().length());
    }

    @Test
    public void channelsThrottleSamplesAndRefuseASecondRegistration() {
        // False because the collector already listens to the accelerometer, so a second
        // registration is refused.
        assertFalse(collector.startThrottledSensor(Sensor.TYPE_ACCELEROMETER));
        send(Sensor.TYPE_ACCELEROMETER, 1f, 2f, 3f);
        send(Sensor.TYPE_ACCELEROMETER, 4f, 5f, 6f);

        ArrayList samples = collector.drainSamples();
        assertEquals(6, samples.size());
        // Only the first event survives the throttle: the list starts with type 1 and the value 4,
        // then 1, 2, 3. The second event (4, 5, 6) is dropped.
        assertEquals(List.of(1, 4, 1f, 2f, 3f), samples.subList(0, 5));
        assertEquals(0, collector.drainSamples().size());
    }

    private void send(int type, float... values) {
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).build());
    }
}
