package com.qihoo.antispam.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.belrinex.cleanmaster.AppTestBase;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

public class CellInfoCollectorTest extends AppTestBase {
    private ShadowTelephonyManager telephony;
    private CellInfoCollector collector;

    @Before
    public void setUp() {
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        collector = AntiSpamManager.getInstance(app).getCellInfoCollector();
    }

    @Test
    public void operatorAndGsmLocationGiveMncCidAndLac() {
        telephony.setNetworkOperator("46001");
        telephony.setCellLocation(gsm(4660, 12345));
        assertEquals(1, collector.getMnc());
        assertEquals(12345, collector.getCid2());
        assertEquals(4660, collector.getLac2());

        telephony.setNetworkOperator("4");
        assertEquals(-1, collector.getMnc());
        assertEquals(-1, collector.getCid2());
        assertEquals(-1, collector.getLac2());
    }

    @Test
    public void cdmaOperatorReadsACdmaLocationAndAnyMismatchGivesMinusOne() {
        CdmaCellLocation cdma = new CdmaCellLocation();
        cdma.setCellLocationData(77, 0, 0, 5, 9);
        telephony.setCellLocation(cdma);
        telephony.setNetworkOperator("46002");
        assertEquals(77, collector.getCid2());
        assertEquals(9, collector.getLac2());

        telephony.setNetworkOperator("46001");
        assertEquals(-1, collector.getCid2());
        telephony.setNetworkOperator("46003");
        telephony.setCellLocation(gsm(1, 2));
        assertEquals(-1, collector.getLac2());
        telephony.setNetworkOperator("460ab");
        assertEquals(-1, collector.getMnc());
    }

    @Test
    public void pollingKeepsOneRecordPerCellChange() throws Exception {
        telephony.setNetworkOperator("46001");
        telephony.setCellLocation(gsm(1, 100));
        CellInfoCollector.CellChangeRecorder recorder = collector.getRecorder();
        recorder.startPolling(5);
        awaitRecord(recorder, 100);
        telephony.setCellLocation(gsm(1, 200));
        awaitRecord(recorder, 200);
        Thread.sleep(50);

        assertEquals(1, countRecords(recorder, 100));
        assertEquals(1, countRecords(recorder, 200));

        // While the timer holds the records' lock to add a record, drainRecords waits for it.
        Object records = ReflectionHelpers.getField(recorder, "records");
        Thread drain = new Thread(recorder::drainRecords);
        synchronized (records) {
            drain.start();
            ThreadInfo info;
            while ((info = ManagementFactory.getThreadMXBean().getThreadInfo(drain.getId())) != null
                    && (info.getLockInfo() == null
                    || info.getLockInfo().getIdentityHashCode() != System.identityHashCode(records))) {
                Thread.sleep(1);
            }
            assertNotNull("drainRecords read the records without their lock", info);
        }
        drain.join();
    }

    @Test
    public void cellInfoGivesOneRecordPerCellOnlyWithFineLocation() throws Exception {
        List<CellInfo> cells = List.of(
                CellInfoGsmBuilder.newBuilder()
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder()
                                .setLac(4660).setCid(12345).setMcc("460").setMnc("01").build())
                        .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder()
                                .setRssi(20).setTimingAdvance(3).build())
                        .build(),
                CellInfoLteBuilder.newBuilder()
                        .setCellIdentity(CellIdentityLteBuilder.newBuilder()
                                .setTac(21).setCi(7001).setPci(5).setMcc("460").setMnc("11").build())
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder()
                                .setRsrp(-100).setRsrq(-10).build())
                        .build());
        telephony.setAllCellInfo(cells);
        assertEquals(0, collector.collectCellInfo(true).length());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JSONArray summary = collector.collectCellInfo(true);
        assertEquals(2, summary.length());
        JSONObject gsm = summary.getJSONObject(0);
        assertEquals(2, gsm.getInt("type"));
        assertEquals(12345, gsm.getInt("cid"));
        assertEquals(4660, gsm.getInt("lac"));
        assertEquals("01", gsm.getString("mnc"));
        JSONObject lte = summary.getJSONObject(1);
        assertEquals(3, lte.getInt("type"));
        assertEquals(7001, lte.getInt("cid"));
        assertEquals(21, lte.getInt("lac"));

        JSONArray full = collector.collectCellInfo(false);
        assertEquals(3, full.getJSONObject(0).getInt("TimingAdvance"));
        assertEquals(-100, full.getJSONObject(1).getInt("Rsrp"));
        assertTrue(full.getJSONObject(1).has("Dbm"));
    }

    private static GsmCellLocation gsm(int lac, int cid) {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(lac, cid);
        return location;
    }

    /**
     * Counts the records of MNC 1, LAC 1 and the given CID.
     */
    private static int countRecords(CellInfoCollector.CellChangeRecorder recorder, int cid) throws Exception {
        JSONArray records = recorder.drainRecords();
        int count = 0;
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            count += record.getInt("mnc") == 1 && record.getInt("lac") == 1 && record.getInt("cid") == cid ? 1 : 0;
        }
        return count;
    }

    private static void awaitRecord(CellInfoCollector.CellChangeRecorder recorder, int cid) throws Exception {
        for (int i = 0; i < 500 && countRecords(recorder, cid) == 0; i++) {
            Thread.sleep(10);
        }
    }
}
