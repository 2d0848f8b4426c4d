/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * the package-info flags that ask for a package's requested permissions (API 33 on).
 */
package unnamed;

import android.content.pm.PackageManager;

public final class PackageFlagsCompat {
    public static PackageManager.PackageInfoFlags tiramisuFlags() {
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS);
    }
}
