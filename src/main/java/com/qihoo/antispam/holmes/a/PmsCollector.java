package com.qihoo.antispam.holmes.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo.antispam.c.PermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks which of the app's requested permissions are granted. The state is the comma-separated
 * list of granted permissions.
 */
public class PmsCollector {
    private static Context context;
    private static Set<String> saved = new HashSet<>();

    public static void init(Context context) {
        PmsCollector.context = context;
    }

    /**
     * Restores a state that serialize gave.
     */
    public static void load(String state) {
        saved = new HashSet<>(Arrays.asList(TextUtils.split(state, ",")));
    }

    /**
     * The permissions granted since the saved state.
     */
    public static List<String> getPending() throws PackageManager.NameNotFoundException {
        List<String> pending = granted();
        pending.removeAll(saved);
        return pending;
    }

    /**
     * The current state, which becomes the saved state that getPending compares with.
     */
    public static String serialize() throws PackageManager.NameNotFoundException {
        List<String> granted = granted();
        saved = new HashSet<>(granted);
        return TextUtils.join(",", granted);
    }

    private static List<String> granted() throws PackageManager.NameNotFoundException {
        String[] requested = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        List<String> granted = new ArrayList<>();
        for (String permission : requested == null ? new String[0] : requested) {
            if (PermissionChecker.hasPermission(context, permission)) {
                granted.add(permission);
            }
        }
        return granted;
    }
}
