/*
 * Looper comparisons for the plugins' main-thread checks, and the base of the window's bar
 * controllers, which set whether the status and navigation bars ask for dark icons.
 */
package unnamed;

import android.os.Looper;

public abstract class LooperChecks {
    public static boolean isSameLooper(Looper first, Looper second) {
        return Equality.areEqual(first, second);
    }

    public static boolean sameLooper(Looper first, Looper second) {
        return Equality.areEqual(first, second);
    }

    public abstract void setLightStatusBars(boolean light);

    public abstract void setLightNavigationBars(boolean light);
}
