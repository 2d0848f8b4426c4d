/*
 * The main window as Robolectric starts it: edge-to-edge styling, content padding from the system
 * bars' insets, and the light and night colours, also after a configuration change.
 */
package com.dalmevex.teacherpal.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsets.Type;
import android.view.WindowInsetsController;
import android.view.WindowManager.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.SystemBarDefaults;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Mask of both light-bar appearance flags; assertTheme ANDs the window's appearance with it,
     * so 0 means dark bars and LIGHT_BARS means both bars are light.
     */
    private static final int LIGHT_BARS = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;

    /**
     * One controller per test instance, so start and the later configurationChange calls act on
     * the same activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    /**
     * setup drives the activity through create, start and resume until visible before get returns
     * it.
     */
    private MainActivity start() {
        return controller.setup().get();
    }

    /**
     * The background is read from the content view as a ColorDrawable, so the cast fails if the
     * theme puts any other drawable there.
     */
    private static void assertTheme(MainActivity activity, int background, int lightBars) {
        View content = activity.findViewById(android.R.id.content);
        assertEquals(background, ((ColorDrawable) content.getBackground()).getColor());
        assertEquals(lightBars,
                activity.getWindow().getInsetsController().getSystemBarsAppearance() & LIGHT_BARS);
    }

    @Test
    public void startDrawsEdgeToEdgeBehindTransparentBars() {
        MainActivity activity = start();
        assertNull(activity.getActionBar());
        Window window = activity.getWindow();
        LayoutParams attrs = window.getAttributes();
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(SystemBarDefaults.lightScrim, window.getNavigationBarColor());
        // softInputMode also holds state bits, so only the adjust bits are compared.
        assertEquals(LayoutParams.SOFT_INPUT_ADJUST_RESIZE, attrs.softInputMode & LayoutParams.SOFT_INPUT_MASK_ADJUST);
        assertFalse(window.decorFitsSystemWindows());
        assertEquals(LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, attrs.layoutInDisplayCutoutMode);
    }

    @Test
    @Config(qualifiers = "night")
    public void nightStartTakesDarkScrimAndDarkTheme() {
        MainActivity activity = start();
        assertEquals(SystemBarDefaults.darkScrim, activity.getWindow().getNavigationBarColor());
        // Night colours: this dark background with neither light-bar flag set.
        assertTheme(activity, Color.rgb(28, 32, 48), 0);
    }

    @Test
    public void insetsPadContentAndAreConsumed() {
        View content = start().findViewById(android.R.id.content);
        // A 24-pixel status bar on top and a 48-pixel navigation bar at the bottom.
        WindowInsets out = content.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(Type.statusBars(), Insets.of(0, 24, 0, 0))
                .setInsets(Type.navigationBars(), Insets.of(0, 0, 0, 48)).build());
        // Joined into one string so a failure shows all four sides at once; top and bottom take
        // the two bar heights.
        assertEquals("0,24,0,48", content.getPaddingLeft() + "," + content.getPaddingTop() + ","
                + content.getPaddingRight() + "," + content.getPaddingBottom());
        // The returned insets are what is left for child views; none left means the content
        // consumed both bar types, so nested views don't pad for them again.
        assertEquals(Insets.NONE, out.getInsets(Type.statusBars() | Type.navigationBars()));
    }

    @Test
    public void lightThemeTurnsNightOnConfigurationChange() {
        MainActivity activity = start();
        assertTheme(activity, Color.rgb(247, 247, 250), LIGHT_BARS);
        // The plus sign adds night to the current qualifiers; the copied configuration then
        // carries it into configurationChange.
        RuntimeEnvironment.setQualifiers("+night");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertTheme(activity, Color.rgb(28, 32, 48), 0);
        assertEquals(SystemBarDefaults.darkScrim, activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void rotationKeepsTheActivityAndItsPage() {
        MainActivity activity = start();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        // The same instance, not destroyed, shows the change went to the running activity rather
        // than recreating it.
        assertSame(activity, controller.get());
        assertFalse(activity.isDestroyed());
    }
}
