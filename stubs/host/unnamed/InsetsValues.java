/*
 * Replacement for an AndroidX window helper that the main window names (AndroidX comes only as
 * AARs here):
 * insets of the four sides, in pixels.
 */
package unnamed;

public final class InsetsValues {
    public static final InsetsValues NONE = new InsetsValues(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetsValues(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
