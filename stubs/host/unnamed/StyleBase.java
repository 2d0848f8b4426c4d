/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * the edge-to-edge styler below API 26, where the navigation bar has no light icons and keeps its
 * dark scrim.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public class StyleBase extends SystemBarStyler {
    @Override
    public void applySystemBarStyles(SystemBarColors statusBarStyle, SystemBarColors navigationBarStyle,
            Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
        paint(window, view, statusBarStyle.scrim(statusBarIsDark), navigationBarStyle.darkScrim,
                new SystemBarsControllerBase(window), statusBarIsDark, navigationBarIsDark);
    }

    // The content is drawn behind the bars once the decor asks for a stable, full-screen layout.
    protected static void paint(Window window, View view, int statusBarColor, int navigationBarColor,
            LooperChecks controller, boolean statusBarIsDark, boolean navigationBarIsDark) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        controller.setLightStatusBars(!statusBarIsDark);
        controller.setLightNavigationBars(!navigationBarIsDark);
    }

    @Override
    public void adjustCutoutMode(Window window) {
    }
}
