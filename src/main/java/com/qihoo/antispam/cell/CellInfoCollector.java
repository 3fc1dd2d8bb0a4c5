/*
 * Reads the serving cell's network code, cell id and area code from a TelephonyManager, lists the
 * cells the platform reports as JSON, and can poll the serving cell on a timer to log each change.
 * Every public method first offers its call to ExtensionInvoker with the static
 * changeQuickRedirect dispatcher; when the result is marked handled, its value is returned and the
 * method body is skipped. getCid2 and getLac2 both call getMnc to choose between GSM and CDMA
 * location types, and the polling recorder calls all three on each tick. Failures inside these
 * readers are swallowed and reported as -1 or as an empty or partial array.
 */
package com.qihoo.antispam.cell;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.TelephonyManager.CellInfoCallback;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.qihoo.antispam.c.PermissionChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import litchi_10606.ExtensionDispatcher;
import litchi_10606.ExtensionInvoker;
import litchi_10606.ExtensionResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellInfoCollector extends CollectorBase {
    public static ExtensionDispatcher changeQuickRedirect;
    /**
     * Obtained once in the constructor; every reader below uses it without a null check.
     */
    private TelephonyManager telephony = null;
    /**
     * Created lazily by getRecorder and then reused, so all callers share one timer and one record
     * list.
     */
    private CellChangeRecorder recorder = null;
    private Context context = null;

    public CellInfoCollector(Context context) {
        this.context = context;
        this.telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Creates the recorder on the first call that the dispatcher does not handle, and returns that
     * same instance on later calls.
     */
    public CellChangeRecorder getRecorder() {
        ExtensionResult ext = ExtensionInvoker.invoke(new Object[0], this,
                changeQuickRedirect, false, 96, new Class[0], CellChangeRecorder.class);
        if (ext.handled) {
            return (CellChangeRecorder) ext.value;
        }
        if (this.recorder == null) {
            this.recorder = new CellChangeRecorder();
        }

        return this.recorder;
    }

    /**
     * Takes the network operator string, drops its first three characters (the mobile country
     * code) and parses the rest. For example "00101" leaves "01", which gives 1. A three-character
     * string leaves nothing and gives -1. A shorter string makes substring throw, and a
     * non-numeric tail makes parseInt throw; both are caught, so mnc stays -1.
     */
    public int getMnc() {
        ExtensionResult ext = ExtensionInvoker.invoke(new Object[0], this,
                changeQuickRedirect, false, 98, new Class[0], int.class);
        if (ext.handled) {
            return (Integer) ext.value;
        }
        int mnc = -1;

        String mncstr = this.telephony.getNetworkOperator();

        if (TextUtils.isEmpty(mncstr)) {
            return -1;
        }

        try {
            mncstr = mncstr.substring(3);

            if (TextUtils.isEmpty(mncstr)) {
                return -1;
            }

            mnc = Integer.parseInt(mncstr);
        } catch (Exception e) {
        }

        return mnc;
    }

    @SuppressLint("MissingPermission")
	public int getCid2() {
        ExtensionResult ext = ExtensionInvoker.invoke(new Object[0], this,
                changeQuickRedirect, false, 99, new Class[0], int.class);
        if (ext.handled) {
            return (Integer) ext.value;
        }
        int cid = -1;
        try {
            int mnc = getMnc();
            switch (mnc) {
                case 0:
                case 1:
                    GsmCellLocation cl = (GsmCellLocation) this.telephony.getCellLocation();
                    cid = cl.getCid();
                    break;
                case 2:
                    CdmaCellLocation cl2 = (CdmaCellLocation) this.telephony.getCellLocation();
                    cid = cl2.getBaseStationId();
                    break;
            }
        } catch (Exception e) {
        }

        return cid;
    }

    @SuppressLint("MissingPermission")
	public int getLac2() {
        ExtensionResult ext = ExtensionInvoker.invoke(new Object[0], this,
                changeQuickRedirect, false, 100, new Class[0], int.class);
        if (ext.handled) {
            return (Integer) ext.value;
        }
        int lac = -1;
        try {
            int mnc = getMnc();
            switch (mnc) {
                case 0:
                case 1:
                    GsmCellLocation cl = (GsmCellLocation) this.telephony.getCellLocation();
                    lac = cl.getLac();
                    break;
                case 2:
                    CdmaCellLocation cl2 = (CdmaCellLocation) this.telephony.getCellLocation();
                    lac = cl2.getNetworkId();
                    break;
            }
        } catch (Exception e) {
        }

        return lac;
    }

    /**
     * Inner class, so its timer task can call the outer collector's readers. It keeps the last
     * seen triple, starting at 0, 0, 0, and a list of JSON records that is guarded by
     * synchronizing on that list.
     */
    public class CellChangeRecorder {
        public static ExtensionDispatcher changeQuickRedirect;
        int lastMnc = 0;
        int lastLac = 0;
        int lastCid = 0;
        private final Timer timer = new Timer();
        private final ArrayList<JSONObject> records = new ArrayList<>();

        /**
         * Schedules a task on this recorder's own Timer thread: the first run comes after 1 ms,
         * then one every given interval. Timer rejects a zero or negative period with
         * IllegalArgumentException. Each call adds one more task to the same timer.
         */
        public void startPolling(int milliseconds) {
            if (ExtensionInvoker.invoke(new Object[]{Integer.valueOf(milliseconds)}, this,
                    changeQuickRedirect, false, 102, new Class[]{int.class}, void.class).handled) {
                return;
            }
            TimerTask task = new TimerTask() {
                public static ExtensionDispatcher changeQuickRedirect;

                @Override
                public void run() {
                    if (ExtensionInvoker.invoke(new Object[0], this,
                            changeQuickRedirect, false, 104, new Class[0], void.class).handled) {
                        return;
                    }
                    synchronized (records) {
                        JSONObject record = new JSONObject();

                        int mnc = getMnc();
                        int lac = getLac2();
                        int cid = getCid2();

                        // A record is added only when at least one value differs from the previous
                        // tick. Because the last values start at 0, a first reading of 0, 0, 0 is
                        // never recorded. A reading of -1, -1, -1 is recorded once and then
                        // suppressed until something changes.
                        if ((mnc == lastMnc) && (lac == lastLac) && (cid == lastCid)) {
                            return;
                        }

                        lastMnc = mnc;
                        lastLac = lac;
                        lastCid = cid;

                        try {
                            record.put("mnc", lastMnc);
                            record.put("lac", lastLac);
                            record.put("cid", lastCid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        records.add(record);
                    }
                }
            };
            this.timer.schedule(task, 1L, milliseconds);
        }

        /**
         * Copies every record into a new array while holding the list's lock. The list is not
         * cleared, so each call returns all records collected since polling began, and the array
         * holds the same JSONObject instances.
         */
        public JSONArray drainRecords() {
            ExtensionResult ext = ExtensionInvoker.invoke(new Object[0], this,
                    changeQuickRedirect, false, 103, new Class[0], JSONArray.class);
            if (ext.handled) {
                return (JSONArray) ext.value;
            }
            JSONArray result = new JSONArray();

            synchronized (records) {
                for (JSONObject jo : this.records) {
                    result.put(jo);
                }
            }

            return result;
        }
    }

    @SuppressLint("MissingPermission")
	public JSONArray collectCellInfo(boolean allInfo) {
        ExtensionResult ext = ExtensionInvoker.invoke(
                new Object[]{Byte.valueOf(allInfo ? (byte) 1 : (byte) 0)}, this,
                changeQuickRedirect, false, 101, new Class[]{boolean.class}, JSONArray.class);
        if (ext.handled) {
            return (JSONArray) ext.value;
        }
        JSONArray result = new JSONArray();
        try {
            if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return result;
            }

            List<CellInfo> cells = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final Executor mainExecutor = context.getMainExecutor();
                telephony.requestCellInfoUpdate(mainExecutor, new CellInfoCallback() {

					@Override
					public void onCellInfo(List<CellInfo> cellInfo) {
					}
                });
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return result;
            }

            cells = telephony.getAllCellInfo();
            if (cells == null) {
                return result;
            }

            for (CellInfo cell : cells) {
                // allInfo selects CellInfoJson.toJson for each cell, otherwise getJson, keeping
                // the platform's order.
                if (allInfo) {
                    result.put(new CellInfoJson(cell).toJson());
                } else {
                    result.put(new CellInfoJson(cell).getJson());
                }
            }
        } catch (Throwable e) {
        }

        return result;
    }
}
