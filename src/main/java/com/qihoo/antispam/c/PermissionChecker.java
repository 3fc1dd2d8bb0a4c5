package com.qihoo.antispam.c;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

    /**
     * True when the context's permission check grants it; false on any failure.
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            return false;
        }
    }
}
