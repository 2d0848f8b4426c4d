/*
 * Exercises the page-to-core bridge and the permission helper under Robolectric. Ipc forwards each
 * page message to Rust's sink, tagged with the web view's id and the client's current URL.
 * PermissionHelper is checked against the test app's manifest and its granted permissions.
 */
package com.dalmevex.teacherpal.teacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
    private static final String NET = "android.permission.INTERNET", CAM = "android.permission.CAMERA";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void postMessageSendsIdAndCurrentUrl() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RustWebView view = new RustWebView(a, "main");
        RustWebViewClient client = new RustWebViewClient();
        Ipc ipc = new Ipc(view, client);
        List<String> out = new ArrayList<>();
        Consumer<String> old = Rust.sink;
        // The sink is swapped to collect lines and restored in finally, so later tests keep the
        // printing default.
        Rust.sink = out::add;
        try {
            client.onPageStarted(view, "http://tauri.localhost/", null);
            ipc.postMessage("a b");
            client.onPageStarted(view, "http://tauri.localhost/two", null);
            // A null message produces no line, so three posts give two entries, each tagged with
            // the URL of the page started most recently.
            ipc.postMessage(null);
            ipc.postMessage("c");
        } finally {
            Rust.sink = old;
        }
        assertEquals(List.of("ipc main http://tauri.localhost/ a b", "ipc main http://tauri.localhost/two c"), out);
    }

    @Test
    public void permissionIsRequestedOnlyByExactManifestName() {
        assertTrue(PermissionHelper.isPermissionRequested(app, NET));
        assertFalse(PermissionHelper.isPermissionRequested(app, CAM));
        // The name must match exactly; an upper-cased copy of a declared permission counts as not
        // requested.
        assertFalse(PermissionHelper.isPermissionRequested(app, NET.toUpperCase()));
    }

    @Test
    public void allGrantedNeedsEveryPermission() {
        String[] both = {NET, CAM};
        // An empty list is vacuously all granted; with both names, one grant alone is not enough.
        assertTrue(PermissionHelper.areAllPermissionsGranted(app, new String[0]));
        shadowOf(app).grantPermissions(NET);
        assertFalse(PermissionHelper.areAllPermissionsGranted(app, both));
        shadowOf(app).grantPermissions(CAM);
        assertTrue(PermissionHelper.areAllPermissionsGranted(app, both));
    }
}
