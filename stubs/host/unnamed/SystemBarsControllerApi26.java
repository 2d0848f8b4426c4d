/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * sets the bars' icon appearance through the decor's system UI flags on API 26 to 29.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public class SystemBarsControllerApi26 extends SystemBarsControllerBase {
    public SystemBarsControllerApi26(Window window) {
        super(window);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }
}
