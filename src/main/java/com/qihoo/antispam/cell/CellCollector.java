package com.qihoo.antispam.cell;

import android.content.Context;

/**
 * The cell collector that AntiSpamManager hands out; it keeps the application context.
 */
public class CellCollector {
    private final Context context;

    public CellCollector(Context context) {
        this.context = context;
    }
}
