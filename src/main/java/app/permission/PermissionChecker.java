/*
 * Reports whether the app already holds one runtime permission; it never asks the user.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission check.
 */
public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
