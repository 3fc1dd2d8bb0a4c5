/*
 * Holds one process-wide manager that creates and owns a sensor collector, a cell collector and a
 * cell-info collector, all built on the application context. getInstance first offers the call to
 * the dispatcher in changeQuickRedirect and returns its value when handled; otherwise it builds
 * the single instance on the first call, and later calls return that instance whatever context
 * they pass.
 */
package com.qihoo.antispam.cell;

import android.content.Context;

import litchi_10606.ExtensionInvoker;
import litchi_10606.ExtensionDispatcher;
import litchi_10606.ExtensionResult;

public class AntiSpamManager {

    public static ExtensionDispatcher changeQuickRedirect;
    private Context context;
    private static AntiSpamManager instance = null;
    SensorCollector sensorCollector = null;
    CellCollector cellCollector = null;
    CellInfoCollector cellInfoCollector = null;



    private AntiSpamManager(Context context) {
        // The application context is stored and handed to every collector, so the long-lived
        // singleton does not keep the caller's activity or service context.
        this.context = context.getApplicationContext();
        sensorCollector = new SensorCollector(this.context);
        cellCollector = new CellCollector(this.context);
        cellInfoCollector = new CellInfoCollector(this.context);
    }

    public static AntiSpamManager getInstance(Context context) {
        ExtensionResult result = ExtensionInvoker.invoke(new Object[]{context}, null, changeQuickRedirect, true, 14, new Class[]{Context.class}, AntiSpamManager.class);
        if(result.handled)
            return (AntiSpamManager)result.value;


        if(instance == null) {
            instance = new AntiSpamManager(context);
        }

        return instance;
    }
    
    public CellCollector getCellCollector() {
        return cellCollector;
    }

    public SensorCollector getSensorCollector() { return sensorCollector;}

    public CellInfoCollector getCellInfoCollector() {
        return cellInfoCollector;
    }

    public String getName() {
        return "";
        
    }
}
