/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * the insets builder of API 29, where the bars and the IME are one set of system window insets.
 */
package unnamed;

import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class WindowInsetsImplApi29 extends WindowInsetsImpl {
    protected final WindowInsets.Builder builder;

    public WindowInsetsImplApi29(WindowInsetsWrapper insets) {
        super(insets);
        builder = new WindowInsets.Builder(insets.platform);
    }

    @Override
    public void setInsets(int typeMask, InsetsValues values) {
        if ((typeMask & 15) != 0) {
            builder.setSystemWindowInsets(Insets.of(values.left, values.top, values.right, values.bottom));
        }
    }

    @Override
    public void setDisplayCutout(DisplayCutout cutout) {
        builder.setDisplayCutout(cutout);
    }

    @Override
    public WindowInsetsWrapper build() {
        return new WindowInsetsWrapper(builder.build());
    }
}
