/*
 * Turns one Android CellInfo record into two JSON views: a detailed object built during
 * construction (getJson) and a compact summary of area code, cell id, signal strength, type, MNC
 * and MCC (toJson). The constructor records API level and registration and resets the summary
 * fields through putDeviceInfo, then picks one parser by runtime type and SDK level. Each parser
 * fills the summary fields, writes type, Mnc and Mcc through putNetworkInfo, adds its own identity
 * keys and passes the signal object to CellSignalWriter. Every method except the constructor and
 * getJson first offers its call to the dispatcher in changeQuickRedirect and skips its own body
 * when the result is marked handled.
 */
package com.qihoo.antispam.cell;

import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;

import litchi_10606.ExtensionInvoker;
import litchi_10606.ExtensionDispatcher;
import litchi_10606.ExtensionResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CellInfoJson {

    public static ExtensionDispatcher changeQuickRedirect;
    /**
     * Numeric codes written under "type" in both JSON views; 0 is left in place by putDeviceInfo
     * when no parser matches.
     */
    enum NetworkType {
        CDMA(1),
        GSM(2),
        LTE(3),
        WCDMA(4),
        NR(5),
        TDSCDMA(6);


        public static ExtensionDispatcher changeQuickRedirect;
        private int code;

        NetworkType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Detailed record filled during construction; it is built once and never rebuilt.
     */
    JSONObject json = new JSONObject();
    /**
     * Summary fields read by toJson: putDeviceInfo zeroes them and the matching parser overwrites
     * them.
     */
    private int sdkVersion;
    private int signalStrength;
    private int areaCode;
    private long cellId;
    private String mcc;
    private String mnc;
    private int networkType;

    private CellInfo cellInfo;
    public CellInfoJson(CellInfo cellInfo) {
        this.cellInfo = cellInfo;
        // putDeviceInfo has to run before any parser, because it resets the defaults the parser
        // then overwrites, and it reads this.cellInfo, which is assigned just above.
        putDeviceInfo();

        // Branches are tried in order and at most one parser runs; an unknown subtype, WCDMA below
        // API 18, or NR and TD-SCDMA below API 29 leave only api and Registered in the JSON, with
        // summary values 0 and "".
        if (cellInfo instanceof CellInfoCdma) {
            parseCdma(cellInfo);

        } else if (cellInfo instanceof CellInfoGsm) {
            parseGsm(cellInfo);

        } else if (cellInfo instanceof CellInfoLte) {
            parseLte(cellInfo);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
            parseWcdma(cellInfo);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (cellInfo instanceof CellInfoNr) {
                parseNr(cellInfo);
            } else if (cellInfo instanceof CellInfoTdscdma) {
                parseTdscdma(cellInfo);
            }
        }
    }

    /**
     * Copies the summary fields into the detailed JSON, so each parser calls it only after setting
     * networkType, mnc and mcc; a JSONException propagates to the parser's catch.
     */
    private void putNetworkInfo() throws JSONException {
        // Index 1 identifies this method to the dispatcher; each method here passes its own index,
        // argument values, argument types and return type.
        if(ExtensionInvoker.invoke(new Object[]{}, this, changeQuickRedirect, false, 1, new Class[]{}, void.class).handled) return;


        json.put("type", networkType);
        json.put("Mnc", mnc);
        json.put("Mcc", mcc);
    }

    private void putDeviceInfo() {
        if(ExtensionInvoker.invoke(new Object[]{}, this, changeQuickRedirect, false, 2, new Class[]{}, void.class).handled) return;

        //当前版本号
        sdkVersion = Build.VERSION.SDK_INT;
        // Defaults kept when no parser matches; parseCdma also sets areaCode to 0 and both codes
        // to "".
        signalStrength = 0;
        areaCode = 0;
        cellId = 0;
        networkType = 0;
        mnc = mcc = "";

        // A JSONException here is swallowed without logging, unlike in the parsers, which print
        // it.
        try {
            json.put("api", sdkVersion);
            json.put("Registered", cellInfo.isRegistered());
        } catch (JSONException e) {

        }
    }
    /**
     * Normalizes the MNC, which arrives as an Integer from the older int getters or as a String or
     * null from getMncString; for example Integer 1 becomes "1", the String "01" is kept as is,
     * and null becomes "".
     */
    private void setMnc(Object obj) {
        if(ExtensionInvoker.invoke(new Object[]{obj}, this, changeQuickRedirect, false, 3, new Class[]{Object.class}, void.class).handled) return;

        if (obj == null) {
            mnc = "";
        } else if (obj instanceof Integer) {
            mnc = String.valueOf(obj);
        } else if (obj instanceof String) {
            mnc = (String) obj;
        } else {
            mcc = "";
        }
    }

    /**
     * Same conversion for the MCC: Integer 234 gives "234", a String is kept, and null or any
     * other type gives "".
     */
    private void setMcc(Object obj) {
        if(ExtensionInvoker.invoke(new Object[]{obj}, this, changeQuickRedirect, false, 4, new Class[]{Object.class}, void.class).handled) return;

        if (obj == null) {
            this.mcc = "";
        } else if (obj instanceof Integer) {
            mcc = String.valueOf(obj);
        } else if (obj instanceof String) {
            mcc = (String) obj;
        } else {
            mcc = "";
        }
    }

    private void parseCdma(CellInfo cellInfo){
        if(ExtensionInvoker.invoke(new Object[]{cellInfo}, this, changeQuickRedirect, false, 5, new Class[]{CellInfo.class}, void.class).handled) return;


        // CDMA gives no MCC, MNC or area code here, so those stay 0 and "" and the base station id
        // serves as cellId.
        CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
        CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();

        CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();
        networkType = NetworkType.CDMA.getCode();
        signalStrength = cellSignalStrengthCdma.getCdmaDbm();
        areaCode = 0;
        cellId = cellIdentityCdma.getBasestationId();
        mnc = "";
        mcc = "";

        try {
            putNetworkInfo();

            json.put("BasestationId", cellIdentityCdma.getBasestationId());
            // Latitude and Longitude are the raw integers from CellIdentityCdma, written without
            // conversion.
            json.put("Latitude", cellIdentityCdma.getLatitude());
            json.put("Longitude", cellIdentityCdma.getLongitude());
            json.put("NetworkId", cellIdentityCdma.getNetworkId());
            json.put("SystemId", cellIdentityCdma.getSystemId());

            // CellSignalWriter adds signal keys to this same json; if it throws, the catch below
            // keeps whatever keys were already written.
            CellSignalWriter.putSignalStrength(cellSignalStrengthCdma, json);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseGsm(CellInfo cellInfo){
        if(ExtensionInvoker.invoke(new Object[]{cellInfo}, this, changeQuickRedirect, false, 6, new Class[]{CellInfo.class}, void.class).handled) return;


        CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
        CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();

        CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
        networkType = NetworkType.GSM.getCode();

        signalStrength = cellSignalStrengthGsm.getDbm();
        areaCode = cellIdentityGsm.getLac();
        cellId = cellIdentityGsm.getCid();
        // From API 28 the string getters are used, and they can return null, which setMnc and
        // setMcc turn into ""; older levels read the int codes, which arrive boxed as Integer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setMnc(cellIdentityGsm.getMncString());
            setMcc(cellIdentityGsm.getMccString());
        } else {
            setMnc(cellIdentityGsm.getMnc());
            setMcc(cellIdentityGsm.getMcc());
        }
        try{
            putNetworkInfo();
            // Lac and Cid reuse the summary fields set above, so both JSON views carry the same
            // values.
            json.put("Lac", areaCode);
            json.put("Cid", cellId);

            // getArfcn needs API 24 (N); below that the key is left out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                json.put("Arfcn", cellIdentityGsm.getArfcn());
            }

            CellSignalWriter.putSignalStrength(cellSignalStrengthGsm, json);
        }catch(JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseLte(CellInfo cellInfo){
        if(ExtensionInvoker.invoke(new Object[]{cellInfo}, this, changeQuickRedirect, false, 7, new Class[]{CellInfo.class}, void.class).handled) return;


        CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
        CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();

        CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
        networkType = NetworkType.LTE.getCode();
        signalStrength = cellSignalStrengthLte.getDbm();
        // LTE uses the tracking area code as the summary area code and the cell identity Ci as
        // cellId.
        areaCode = cellIdentityLte.getTac();
        cellId = cellIdentityLte.getCi();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setMnc(cellIdentityLte.getMncString());
            setMcc(cellIdentityLte.getMccString());
        } else {
            setMnc(cellIdentityLte.getMnc());
            setMcc(cellIdentityLte.getMcc());
        }

        try{

            putNetworkInfo();

            json.put("Tac", cellIdentityLte.getTac());

            json.put("Ci", cellIdentityLte.getCi());
            json.put("Pci", cellIdentityLte.getPci());


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getEarfcn needs API 24, so older devices get no Earfcn key.
                json.put("Earfcn", cellIdentityLte.getEarfcn());
            }

            CellSignalWriter.putSignalStrength(cellSignalStrengthLte, json);
        }catch(JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseNr(CellInfo cellInfo){
        if(ExtensionInvoker.invoke(new Object[]{cellInfo}, this, changeQuickRedirect, false, 8, new Class[]{CellInfo.class}, void.class).handled) return;


        // Repeats the constructor's API 29 check before the NR-only classes are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
            // On CellInfoNr these getters return the general CellIdentity and CellSignalStrength
            // types, hence the casts.
            CellIdentityNr cellIdentityNr = (CellIdentityNr) cellInfoNr.getCellIdentity();

            CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) cellInfoNr.getCellSignalStrength();
            networkType = NetworkType.NR.getCode();
            signalStrength = cellSignalStrengthNr.getDbm();
            areaCode = cellIdentityNr.getTac();
            // getNci returns a long, and cellId is a long, so the value is stored without
            // narrowing.
            cellId = cellIdentityNr.getNci();
            setMnc(cellIdentityNr.getMncString());
            setMcc(cellIdentityNr.getMccString());
            try{
                putNetworkInfo();
                json.put("Tac", cellIdentityNr.getTac());
                json.put("Nci", cellIdentityNr.getNci());
                json.put("Pci", cellIdentityNr.getPci());
                json.put("Nrarfcn", cellIdentityNr.getNrarfcn());
                CellSignalWriter.putSignalStrength(cellSignalStrengthNr, json);
            }catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseTdscdma(CellInfo cellInfo){
        if(ExtensionInvoker.invoke(new Object[]{cellInfo}, this, changeQuickRedirect, false, 9, new Class[]{CellInfo.class}, void.class).handled) return;


        // There is no int-getter fallback here, because this branch only runs on API 29 and up,
        // where the string getters exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CellInfoTdscdma cellInfoTdscdma = (CellInfoTdscdma) cellInfo;
            CellIdentityTdscdma cellIdentityTdscdma = cellInfoTdscdma.getCellIdentity();

            CellSignalStrengthTdscdma cellSignalStrengthTdscdma = cellInfoTdscdma.getCellSignalStrength();
            networkType = NetworkType.TDSCDMA.getCode();
            signalStrength = cellSignalStrengthTdscdma.getDbm();
            areaCode = cellIdentityTdscdma.getLac();
            cellId = cellIdentityTdscdma.getCid();
            setMnc(cellIdentityTdscdma.getMncString());
            setMcc(cellIdentityTdscdma.getMccString());

            try{
                putNetworkInfo();
                json.put("Cpid", cellIdentityTdscdma.getCpid());
                json.put("Uarfcn", cellIdentityTdscdma.getUarfcn());
                json.put("Lac", cellIdentityTdscdma.getLac());
                json.put("Cid", cellIdentityTdscdma.getCid());
                CellSignalWriter.putSignalStrength(cellSignalStrengthTdscdma, json);
            }catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseWcdma(CellInfo cellInfo){
        if(ExtensionInvoker.invoke(new Object[]{cellInfo}, this, changeQuickRedirect, false, 10, new Class[]{CellInfo.class}, void.class).handled) return;


        // Repeats the constructor's API 18 check before the WCDMA classes are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();

            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
            networkType = NetworkType.WCDMA.getCode();
            signalStrength = cellSignalStrengthWcdma.getDbm();
            areaCode = cellIdentityWcdma.getLac();
            cellId = cellIdentityWcdma.getCid();
            // Same split as GSM: string codes from API 28, boxed int codes below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setMnc(cellIdentityWcdma.getMncString());
                setMcc(cellIdentityWcdma.getMccString());
            } else {
                setMnc(cellIdentityWcdma.getMnc());
                setMcc(cellIdentityWcdma.getMcc());
            }
            try{
                putNetworkInfo();
                json.put("Lac", areaCode);
                json.put("Cid", cellId);

                json.put("Psc", cellIdentityWcdma.getPsc());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // getUarfcn needs API 24; below that the key is left out.
                    json.put("Uarfcn", cellIdentityWcdma.getUarfcn());
                }

                CellSignalWriter.putSignalStrength(cellSignalStrengthWcdma, json);
            }catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new compact object from the summary fields on every call, separate from json and
     * with lowercase keys; for an LTE cell with Tac 100, Ci 5 and -95 dBm it gives lac 100, cid 5,
     * rssi -95 and type 3, with "rssi" carrying the dBm value.
     */
    public JSONObject toJson() {
        ExtensionResult result = ExtensionInvoker.invoke(new Object[]{}, this, changeQuickRedirect, false, 11, new Class[]{}, JSONObject.class);
        // When the dispatcher handles the call, its value is cast and returned in place of the
        // built object.
        if(result.handled)
            return (JSONObject)result.value;


        JSONObject cellJson = new JSONObject();
        try {
            cellJson.put("lac", areaCode);
            cellJson.put("cid", cellId);
            cellJson.put("rssi", signalStrength);
            cellJson.put("type", networkType);
            cellJson.put("mnc", mnc);
            cellJson.put("mcc", mcc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cellJson;
    }

    /**
     * Returns the field itself, so a caller that changes the returned object also changes this
     * instance's json.
     */
    public JSONObject getJson() {
        return json;
    }

}
