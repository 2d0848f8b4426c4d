/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * the edge-to-edge styler of API 28, the first with a display cutout mode.
 */
package unnamed;

import android.view.Window;
import android.view.WindowManager;

public class StyleApi28 extends StyleApi26 {
    @Override
    public void adjustCutoutMode(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
