/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * the edge-to-edge styler of API 26 and 27, where the navigation bar can ask for dark icons.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public class StyleApi26 extends StyleBase {
    @Override
    public void applySystemBarStyles(SystemBarColors statusBarStyle, SystemBarColors navigationBarStyle,
            Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
        paint(window, view, statusBarStyle.scrim(statusBarIsDark), navigationBarStyle.scrim(navigationBarIsDark),
                new SystemBarsControllerApi26(window), statusBarIsDark, navigationBarIsDark);
    }
}
