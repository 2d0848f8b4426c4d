/*
 * Both methods are static and keep no state. The manifest check turns any lookup failure into
 * false, and the grant check stops at the first permission that is not granted.
 */
package com.dalmevex.teacherpal.teacher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import unnamed.PackageFlagsCompat;
import unnamed.ArrayUtils;
import unnamed.PermissionCompat;

/**
 * Helpers for runtime permission UX.
 * <p>
 * Android distinguishes between a permission being:
 * <ul>
 *   <li>declared in the manifest (static, compile time), and</li>
 *   <li>actually granted (runtime, may be revoked by the user at any time).</li>
 * </ul>
 * This class checks both.
 */
public final class PermissionHelper {

    /**
     * Returns {@code true} when {@code permission} is declared in the manifest.
     * <p>
     * This is a synchronous local lookup.
     * <p>
     * Note: a permission being declared does *not* mean the user has granted it.
     */
    public static boolean isPermissionRequested(
            Context context,
            String permission
    ) {
        String[] requestedPermissions = null;
        try {
            PackageManager pm = context.getPackageManager();
            // API 33 and up uses the getPackageInfo overload that takes a flags object from
            // PackageFlagsCompat; older levels pass the int GET_PERMISSIONS flag, which is what
            // fills requestedPermissions.
            PackageInfo packageInfo = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ?
                    pm.getPackageInfo(
                            context.getPackageName(),
                            PackageFlagsCompat.tiramisuFlags()
                    ) :
                    pm.getPackageInfo(
                            context.getPackageName(),
                            PackageManager.GET_PERMISSIONS
                    );
            requestedPermissions = packageInfo != null ?
                    packageInfo.requestedPermissions :
                    null;
        } catch (Exception ignored) {
        }
        if (
                requestedPermissions == null ||
                        requestedPermissions.length == 0
        ) {
            return false;
        }
        // Checks membership with String.equals, so only an exact, case-sensitive name matches.
        return ArrayUtils.asList(requestedPermissions).contains(permission);
    }

    /**
     * Returns {@code true} if every entry in {@code permissions} has already been
     * granted at runtime.
     */
    public static boolean areAllPermissionsGranted(
            Context context,
            String[] permissions
    ) {
        // permissions must be non-null. An empty array skips the loop and returns true, and the
        // first permission not granted ends the scan.
        for (String string : permissions) {
            if (PermissionCompat.checkSelfPermission(
                    context,
                    string
            ) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
