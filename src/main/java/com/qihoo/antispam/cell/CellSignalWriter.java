/*
 * Copies the readings of one CellSignalStrength into a JSONObject supplied by the caller, writing
 * only getters that exist on the running API level. putSignalStrength writes the common fields and
 * then dispatches by runtime subclass to one of the type-specific writers, which can also be
 * called directly. Each static method first lets ExtensionInvoker handle the call through
 * changeQuickRedirect and returns at once if it did. JSONExceptions are swallowed, so keys written
 * before a failure stay in the object.
 */
package com.qihoo.antispam.cell;

import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;

import litchi_10606.ExtensionDispatcher;
import litchi_10606.ExtensionInvoker;

import org.json.JSONException;
import org.json.JSONObject;

public class CellSignalWriter
{
  public static ExtensionDispatcher changeQuickRedirect;

  /**
   * A null strength or a null target writes nothing. On API 17 and later the common AsuLevel, Dbm
   * and Level keys come first, then the LTE, GSM or CDMA extras. WCDMA is checked from API 18, and
   * TD-SCDMA or NR from API 29, which are the levels where those subclasses appear.
   */
  static public void putSignalStrength(CellSignalStrength ss, JSONObject json)
  {
    if (ExtensionInvoker.invoke(new Object[]{ss, json}, null, changeQuickRedirect, true, 90,
        new Class[]{CellSignalStrength.class, JSONObject.class}, void.class).handled) {
      return;
    }
    if ((ss == null) || (json == null))
      return;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        json.put("AsuLevel", ss.getAsuLevel());
        json.put("Dbm", ss.getDbm());
        json.put("Level", ss.getLevel());
      }
      catch (JSONException e)
      {
      }
      // The instanceof checks are exclusive, so at most one of these three writers runs per call.
      if (ss instanceof CellSignalStrengthLte) {
        putLte((CellSignalStrengthLte)ss, json);
      } else if (ss instanceof CellSignalStrengthGsm) {
        putGsm((CellSignalStrengthGsm)ss, json);
      } else if (ss instanceof CellSignalStrengthCdma) {
        putCdma((CellSignalStrengthCdma)ss, json);
      }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      if (ss instanceof CellSignalStrengthWcdma) {
        putWcdma((CellSignalStrengthWcdma)ss, json);
      }
    }
    // With no braces, the else binds to the inner if, so on API 29 and later TD-SCDMA is tried
    // first and NR second; below API 29 neither runs.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
      if (ss instanceof CellSignalStrengthTdscdma) {
        putTdscdma((CellSignalStrengthTdscdma)ss, json);
      }
      else if (ss instanceof CellSignalStrengthNr)
        putNr((CellSignalStrengthNr)ss, json);
  }

  /**
   * Writes Rscp only on API 29 and later, so on older levels the object is left unchanged.
   */
  static public void putTdscdma(CellSignalStrengthTdscdma ss, JSONObject json)
  {
    if (ExtensionInvoker.invoke(new Object[]{ss, json}, null, changeQuickRedirect, true, 91,
        new Class[]{CellSignalStrengthTdscdma.class, JSONObject.class}, void.class).handled) {
      return;
    }
    try
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        json.put("Rscp", ss.getRscp());
    }
    catch (JSONException e)
    {
    }
  }

  /**
   * On API 29 and later, writes the CSI and SS variants of RSRP, RSRQ and SINR as six separate
   * keys; below that it writes nothing.
   */
  static public void putNr(CellSignalStrengthNr ss, JSONObject json) {
    if (ExtensionInvoker.invoke(new Object[]{ss, json}, null, changeQuickRedirect, true, 92,
        new Class[]{CellSignalStrengthNr.class, JSONObject.class}, void.class).handled) {
      return;
    }
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        json.put("CsiRsrp", ss.getCsiRsrp());
        json.put("CsiRsrq", ss.getCsiRsrq());
        json.put("CsiSinr", ss.getCsiSinr());
        json.put("SsRsrp", ss.getSsRsrp());
        json.put("SsRsrq", ss.getSsRsrq());
        json.put("SsSinr", ss.getSsSinr());
      }
    }
    catch (JSONException e)
    {
    }
  }

  /**
   * Rssi needs API 29, while Cqi, Rsrp and Rssnr need API 26. So on API 26 to 28 only the latter
   * three are written, and below 26 nothing is.
   */
  static public void putLte(CellSignalStrengthLte ss, JSONObject json) {
    if (ExtensionInvoker.invoke(new Object[]{ss, json}, null, changeQuickRedirect, true, 93,
        new Class[]{CellSignalStrengthLte.class, JSONObject.class}, void.class).handled) {
      return;
    }
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        json.put("Rssi", ss.getRssi());
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        json.put("Cqi", ss.getCqi());
        json.put("Rsrp", ss.getRsrp());
        json.put("Rssnr", ss.getRssnr());
      }
    }
    catch (JSONException e)
    {
    }
  }

  /**
   * TimingAdvance is written only on API 26 and later.
   */
  static public void putGsm(CellSignalStrengthGsm ss, JSONObject json) {
    if (ExtensionInvoker.invoke(new Object[]{ss, json}, null, changeQuickRedirect, true, 94,
        new Class[]{CellSignalStrengthGsm.class, JSONObject.class}, void.class).handled) {
      return;
    }
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        json.put("TimingAdvance", ss.getTimingAdvance());
    }
    catch (JSONException e)
    {
    }
  }

  static public void putWcdma(CellSignalStrengthWcdma ss, JSONObject json) {
  }

  /**
   * Has no version check of its own. Through putSignalStrength it is reached only on API 17 and
   * later, where it writes the CDMA and EVDO power, Ec/Io and level keys, plus EvdoSnr.
   */
  static public void putCdma(CellSignalStrengthCdma ss, JSONObject json) {
    if (ExtensionInvoker.invoke(new Object[]{ss, json}, null, changeQuickRedirect, true, 95,
        new Class[]{CellSignalStrengthCdma.class, JSONObject.class}, void.class).handled) {
      return;
    }
    try {
      json.put("CdmaDbm", ss.getCdmaDbm());
      json.put("CdmaEcio", ss.getCdmaEcio());
      json.put("CdmaLevel", ss.getCdmaLevel());
      json.put("EvdoDbm", ss.getEvdoDbm());
      json.put("EvdoEcio", ss.getEvdoEcio());
      json.put("EvdoLevel", ss.getEvdoLevel());
      json.put("EvdoSnr", ss.getEvdoSnr());
    }
    catch (JSONException e)
    {
    }
  }
}
