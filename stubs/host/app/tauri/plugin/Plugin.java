/*
 * Stand-in for the Tauri runtime's Android API (the host that loads the plugins): the base class
 * of a plugin. The host builds each plugin with its activity, hands it the web view once loaded
 * and tells it of the activity's lifecycle; every callback does nothing unless overridden.
 */
package app.tauri.plugin;

import android.app.Activity;
import android.webkit.WebView;

import unnamed.ActivityHost;

public abstract class Plugin {
    public Plugin(Activity activity) {
    }

    public void load(WebView webView) {
    }

    public void onPause(ActivityHost activity) {
    }

    public void onDestroy(ActivityHost activity) {
    }
}
