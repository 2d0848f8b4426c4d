/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * installs a window-insets listener that sees each platform dispatch wrapped.
 */
package unnamed;

import android.view.View;

public final class WindowInsetsListeners {
    public static void setOnApplyWindowInsetsListener(View view, DispatchingLambda listener) {
        view.setOnApplyWindowInsetsListener(
                (target, insets) -> listener.invoke(target, new WindowInsetsWrapper(insets)).platform);
    }
}
