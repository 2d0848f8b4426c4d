/*
 * Sets up the main Tauri activity's window: transparent status bar colors, scrim navigation bar
 * colors, resizing for the soft keyboard, and content padding taken from system insets. onCreate
 * styles the window before super.onCreate, then installs an insets listener on the content view
 * and applies theme colors. onConfigurationChanged reapplies the theme-dependent background, bar
 * icon contrast and navigation bar scrim. SDK level checks pick API-specific helper classes at
 * each step.
 */
package com.dalmevex.teacherpal.teacher;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import unnamed.ViewCompatHelper;
import unnamed.WindowInsetsImplBase;
import unnamed.WindowInsetsImplApi29;
import unnamed.WindowInsetsListeners;
import unnamed.WindowInsetsImplApi30;
import unnamed.WindowInsetsImpl;
import unnamed.InsetsValues;
import unnamed.NightModeDetector;
import unnamed.SystemBarDefaults;
import unnamed.SystemBarColors;
import unnamed.SystemBarStyler;
import unnamed.StyleApi26;
import unnamed.StyleApi28;
import unnamed.StyleApi29;
import unnamed.StyleApi30;
import unnamed.StyleBase;
import unnamed.DispatchingLambda;
import unnamed.WindowInsetsWrapper;
import unnamed.SystemBarsControllerApi26;
import unnamed.SystemBarsControllerApi30;
import unnamed.SystemBarsControllerBase;
import unnamed.LooperChecks;

public final class MainActivity extends TauriActivity {

    /**
     * The fixed type mask 143 is passed unchanged; applyInsetsPadding uses it both to read the
     * padding and to clear those same types.
     */
    public static WindowInsetsWrapper onApplyInsets(View view, WindowInsetsWrapper insets) {
        return applyInsetsPadding(143, view, insets);
    }

    // Pads the view by the insets of the given types and returns the insets with those types cleared.
    private static final WindowInsetsWrapper applyInsetsPadding(int typeMask, View view, WindowInsetsWrapper insets) {
        InsetsValues values = insets.impl.getInsets(typeMask);
        view.setPadding(values.left, values.top, values.right, values.bottom);
        int sdk = Build.VERSION.SDK_INT;
        WindowInsetsImpl builder;
        if (sdk >= Build.VERSION_CODES.R) {
            builder = new WindowInsetsImplApi30(insets);
        } else if (sdk >= Build.VERSION_CODES.Q) {
            builder = new WindowInsetsImplApi29(insets);
        } else {
            builder = new WindowInsetsImplBase(insets);
        }
        // Clearing the consumed types and the cutout makes the returned insets report zero for
        // them to whatever receives them next, so the same space is not padded twice.
        builder.setInsets(typeMask, InsetsValues.NONE);
        builder.setDisplayCutout(null);
        return builder.build();
    }

    private void updateSystemBars(View parentView) {
        // Only UI_MODE_NIGHT_YES counts as dark; NIGHT_NO and NIGHT_UNDEFINED both give the light
        // background and dark bar icons.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDark = nightMode == Configuration.UI_MODE_NIGHT_YES;

        // Theme-aware background for the root content view
        int bgColor = isDark ? Color.rgb(28, 32, 48) : Color.rgb(247, 247, 250);
        parentView.setBackgroundColor(bgColor);

        // Status & navigation bar icon contrast
        // Light bars (dark icons) for light theme, dark bars (light icons) for dark theme
        Window window = getWindow();
        int sdk = Build.VERSION.SDK_INT;
        LooperChecks controller;
        // Controller picked by SDK level: 30 and up, 26 to 29, or the base version below 26.
        if (sdk >= Build.VERSION_CODES.R) {
            controller = new SystemBarsControllerApi30(window);
        } else if (sdk >= Build.VERSION_CODES.O) {
            controller = new SystemBarsControllerApi26(window);
        } else {
            controller = new SystemBarsControllerBase(window);
        }
        controller.setLightStatusBars(!isDark);
        controller.setLightNavigationBars(!isDark);
        // The navigation bar's scrim follows the theme as well, so its icons stay readable after a
        // live switch; below 26 the bar keeps the dark scrim onCreate gave it.
        if (sdk >= Build.VERSION_CODES.O) {
            window.setNavigationBarColor(isDark ? SystemBarDefaults.darkScrim : SystemBarDefaults.lightScrim);
        }

        // Asks for a new insets pass so the listener installed on this view reapplies its padding
        // after the bar change.
        ViewCompatHelper.requestApplyInsets(parentView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // android.R.id.content is the framework's content container, the same view onCreate uses.
        View parentView = findViewById(android.R.id.content);
        // Respond to live theme changes.
        updateSystemBars(parentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NightModeDetector detector = NightModeDetector.SYSTEM;
        SystemBarColors statusBarStyle = new SystemBarColors(Color.TRANSPARENT, Color.TRANSPARENT, detector);
        SystemBarColors navigationBarStyle = new SystemBarColors(SystemBarDefaults.lightScrim, SystemBarDefaults.darkScrim, detector);
        View decorView = getWindow().getDecorView();
        Resources resources = decorView.getResources();
        // Both bars use the same detector on the decor view's resources, so the two flags are
        // computed the same way.
        boolean statusBarDark = detector.detect(resources);
        boolean navigationBarDark = detector.detect(resources);
        int sdk = Build.VERSION.SDK_INT;
        SystemBarStyler styler;
        // Styler picked by the highest matching level among 30, 29, 28 and 26, otherwise the base
        // version.
        if (sdk >= Build.VERSION_CODES.R) {
            styler = new StyleApi30();
        } else if (sdk >= Build.VERSION_CODES.Q) {
            styler = new StyleApi29();
        } else if (sdk >= Build.VERSION_CODES.P) {
            styler = new StyleApi28();
        } else if (sdk >= Build.VERSION_CODES.O) {
            styler = new StyleApi26();
        } else {
            styler = new StyleBase();
        }
        styler.applySystemBarStyles(statusBarStyle, navigationBarStyle, getWindow(), decorView, statusBarDark, navigationBarDark);
        styler.adjustCutoutMode(getWindow());
        // ADJUST_RESIZE resizes the window when the soft keyboard shows, so content is laid out
        // above the keyboard rather than behind it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
        // All window styling above is applied before super.onCreate; the content view is looked up
        // only after it.
        super.onCreate(savedInstanceState);
        View parentView = findViewById(android.R.id.content);
        // Installs the insets listener before the first updateSystemBars, whose requestApplyInsets
        // call then triggers it.
        WindowInsetsListeners.setOnApplyWindowInsetsListener(parentView, new DispatchingLambda(11));
        updateSystemBars(parentView);
    }
}
