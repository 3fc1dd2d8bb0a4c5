package com.qihoo.sdk.report;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's agent (a service that is not rebuilt here): it logs each event
 * id and its map under the tag "QHStatAgent", so a run shows what was reported.
 */
public class QHStatAgent {

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i("QHStatAgent", eventId + " " + params);
    }
}
