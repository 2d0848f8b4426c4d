/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * lays the window out edge to edge, behind transparent or scrimmed system bars, with bar icons
 * that contrast with the mode. One subclass per SDK level range.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public abstract class SystemBarStyler {
    public abstract void applySystemBarStyles(SystemBarColors statusBarStyle, SystemBarColors navigationBarStyle,
            Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark);

    public abstract void adjustCutoutMode(Window window);
}
