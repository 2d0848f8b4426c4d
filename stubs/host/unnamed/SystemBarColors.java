/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * a system bar's colour in light and in night mode (the styler is told the mode, as the
 * detector found it).
 */
package unnamed;

public final class SystemBarColors {
    public final int lightScrim;
    public final int darkScrim;

    public SystemBarColors(int lightScrim, int darkScrim, NightModeDetector detector) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
    }

    int scrim(boolean dark) {
        return dark ? darkScrim : lightScrim;
    }
}
