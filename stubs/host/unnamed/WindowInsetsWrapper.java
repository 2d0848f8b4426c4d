/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * the platform's window insets, read by type mask.
 * The type bits are the platform's: 1 status bars, 2 navigation bars, 4 caption bar, 8 IME,
 * 128 display cutout.
 */
package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public final class WindowInsetsWrapper {
    public final WindowInsets platform;
    public final Impl impl;

    public WindowInsetsWrapper(WindowInsets platform) {
        this.platform = platform;
        this.impl = new Impl(platform);
    }

    public static final class Impl {
        private final WindowInsets platform;

        Impl(WindowInsets platform) {
            this.platform = platform;
        }

        public InsetsValues getInsets(int typeMask) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Insets insets = platform.getInsets(typeMask);
                return new InsetsValues(insets.left, insets.top, insets.right, insets.bottom);
            }
            // Before 30 the bars and the IME share the system window insets.
            int left = 0, top = 0, right = 0, bottom = 0;
            if ((typeMask & 15) != 0) {
                left = platform.getSystemWindowInsetLeft();
                top = platform.getSystemWindowInsetTop();
                right = platform.getSystemWindowInsetRight();
                bottom = platform.getSystemWindowInsetBottom();
            }
            if ((typeMask & 128) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout cutout = platform.getDisplayCutout();
                if (cutout != null) {
                    left = Math.max(left, cutout.getSafeInsetLeft());
                    top = Math.max(top, cutout.getSafeInsetTop());
                    right = Math.max(right, cutout.getSafeInsetRight());
                    bottom = Math.max(bottom, cutout.getSafeInsetBottom());
                }
            }
            return new InsetsValues(left, top, right, bottom);
        }
    }
}
