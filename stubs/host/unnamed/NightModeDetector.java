/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * tells whether resources are in night mode.
 */
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

public interface NightModeDetector {
    NightModeDetector SYSTEM = resources -> (resources.getConfiguration().uiMode
            & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

    Boolean detect(Resources resources);
}
