/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * the default scrims of the navigation bar: translucent white in light mode, translucent
 * near-black in night mode.
 */
package unnamed;

import android.graphics.Color;

public final class SystemBarDefaults {
    public static int lightScrim = Color.argb(0xe6, 0xff, 0xff, 0xff);
    public static int darkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
}
