/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * builds new insets from existing ones with some types replaced.
 */
package unnamed;

import android.view.DisplayCutout;

public abstract class WindowInsetsImpl {
    protected final WindowInsetsWrapper insets;

    protected WindowInsetsImpl(WindowInsetsWrapper insets) {
        this.insets = insets;
    }

    public abstract void setInsets(int typeMask, InsetsValues values);

    public abstract void setDisplayCutout(DisplayCutout cutout);

    public abstract WindowInsetsWrapper build();
}
