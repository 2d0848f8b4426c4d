/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * a system bar's colour in light and in night mode.
 */
package unnamed;

public final class SystemBarColors {
    public final int lightScrim;
    public final int darkScrim;
    public final NightModeDetector detector;

    public SystemBarColors(int lightScrim, int darkScrim, NightModeDetector detector) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.detector = detector;
    }

    int scrim(boolean dark) {
        return dark ? darkScrim : lightScrim;
    }
}
