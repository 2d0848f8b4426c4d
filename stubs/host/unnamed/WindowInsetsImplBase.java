/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * insets rebuilt before API 29, by replacing the system window insets and consuming the cutout.
 */
package unnamed;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class WindowInsetsImplBase extends WindowInsetsImpl {
    private WindowInsets current;

    public WindowInsetsImplBase(WindowInsetsWrapper insets) {
        super(insets);
        current = insets.platform;
    }

    @Override
    public void setInsets(int typeMask, InsetsValues values) {
        if ((typeMask & 15) != 0) {
            current = current.replaceSystemWindowInsets(values.left, values.top, values.right, values.bottom);
        }
    }

    // Only clearing the cutout can be done at these levels.
    @Override
    public void setDisplayCutout(DisplayCutout cutout) {
        if (cutout == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            current = current.consumeDisplayCutout();
        }
    }

    @Override
    public WindowInsetsWrapper build() {
        return new WindowInsetsWrapper(current);
    }
}
