/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * whether this process holds a permission.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

public final class PermissionCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
