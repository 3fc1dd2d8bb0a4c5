package com.qihoo.antispam.holmes.c;

import android.content.Context;

import com.qihoo.antispam.cell.AntiSpamManager;
import com.qihoo.antispam.cell.CellInfoCollector;
import com.qihoo.antispam.holmes.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The collectors' part of the report: the cells seen, the cell changes and the sensor batches.
 */
public class CloudInfoBuilder {

    public static JSONObject build(Context context, AppConfig config) throws JSONException {
        AntiSpamManager manager = AntiSpamManager.getInstance(context);
        CellInfoCollector cells = manager.getCellInfoCollector();
        JSONObject info = new JSONObject();
        info.put("cell_info", cells.collectCellInfo(true));
        info.put("cell_records", cells.getRecorder().drainRecords());
        info.put("sensors", manager.getSensorCollector().drainBatches());
        return info;
    }
}
