package com.qihoo.antispam.holmes.c;

import android.content.Context;
import android.os.Build;

import com.qihoo.antispam.cell.AntiSpamManager;
import com.qihoo.antispam.cell.CellInfoCollector;
import com.qihoo.antispam.holmes.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device part of the report: the device, its system and its serving cell.
 */
public class BaseInfoBuilder {

    public static JSONObject build(Context context, AppConfig config) throws JSONException {
        CellInfoCollector cell = AntiSpamManager.getInstance(context).getCellInfoCollector();
        JSONObject info = new JSONObject();
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", config.deviceModel);
        info.put("osVersion", config.osVersion);
        info.put("api", Build.VERSION.SDK_INT);
        info.put("mnc", cell.getMnc());
        info.put("lac", cell.getLac2());
        info.put("cid", cell.getCid2());
        return info;
    }
}
