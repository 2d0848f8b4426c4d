/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * the edge-to-edge styler of API 29, which also stops the system from adding its own bar scrims.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public class StyleApi29 extends StyleApi28 {
    @Override
    public void applySystemBarStyles(SystemBarColors statusBarStyle, SystemBarColors navigationBarStyle,
            Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
        super.applySystemBarStyles(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}
