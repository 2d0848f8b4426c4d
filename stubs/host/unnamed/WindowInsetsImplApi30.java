/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * the insets builder from API 30 on, which replaces insets per type.
 */
package unnamed;

import android.graphics.Insets;

public class WindowInsetsImplApi30 extends WindowInsetsImplApi29 {
    public WindowInsetsImplApi30(WindowInsetsWrapper insets) {
        super(insets);
    }

    @Override
    public void setInsets(int typeMask, InsetsValues values) {
        builder.setInsets(typeMask, Insets.of(values.left, values.top, values.right, values.bottom));
    }
}
