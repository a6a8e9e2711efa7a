/*
 * Collects the permissions the app's manifest requests and keeps those whose base protection level
 * is dangerous and that are not yet granted. It asks for them together in one system request
 * tagged with REQUEST_CODE, which the activity's result callback can match. Nothing is asked when
 * every one is granted or none is requested.
 */
package com.prilano.library.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the dangerous permissions the manifest requests that are not granted yet; normal ones
 * are granted at install.
 */
public final class RuntimePermissions {

    public static final int REQUEST_CODE = 4242;

    private RuntimePermissions() {
    }

    public static void setup(Activity activity) {
        String[] requested;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            requested = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            Logs.printStackTrace(e);
            return;
        }
        // requestedPermissions is null for a package that requests none.
        if (requested == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : requested) {
            if (isDangerous(activity, permission) && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    private static boolean isDangerous(Activity activity, String permission) {
        try {
            PermissionInfo info = activity.getPackageManager().getPermissionInfo(permission, 0);
            // Masking off the flag bits compares only the base level, so a dangerous permission
            // that carries extra flags still matches. An unknown permission name counts as not
            // dangerous and is never requested.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
