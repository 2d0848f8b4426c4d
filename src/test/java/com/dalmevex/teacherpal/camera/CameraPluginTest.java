package com.dalmevex.teacherpal.camera;

import static org.junit.Assert.assertEquals;

import app.tauri.plugin.Invoke;
import com.dalmevex.teacherpal.teacher.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.CameraReadout;
import unnamed.ProfileOps;

@RunWith(RobolectricTestRunner.class)
public class CameraPluginTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    // Runs all five commands, on this thread or a worker; each Invoke must get exactly the one answer.
    private static void expect(CameraPlugin plugin, boolean worker, String answer) throws Exception {
        for (String name : new String[] {"statusCamera", "reserveCamera", "activateCamera", "takeCameraPhoto", "cancelCamera"}) {
            List<String> out = new ArrayList<>();
            Runnable call = () -> {
                try {
                    CameraPlugin.class.getMethod(name, Invoke.class).invoke(plugin, new Invoke("{}", out::add));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            };
            if (worker) {
                Thread thread = new Thread(call);
                thread.start();
                thread.join();
            } else {
                call.run();
            }
            assertEquals(name, List.of(answer), out);
        }
    }

    @Test
    public void hostPluginIsUnsupported() throws Exception {
        CameraPlugin plugin = new CameraPlugin(activity);
        expect(plugin, false, "reject CAMERA_UNSUPPORTED");
        expect(plugin, true, "reject CAMERA_UNSUPPORTED");
    }

    @Test
    public void candidateIsInvalidOffMainOrOnceItsActivityIsDestroyed() throws Exception {
        CameraPlugin plugin = new CameraPlugin(activity, null, ProfileOps.INSTANCE, true, new CameraReadout());
        expect(plugin, false, "reject CAMERA_UNSUPPORTED");
        expect(plugin, true, "reject CAMERA_INVALID_REQUEST");
        plugin.onDestroy(Robolectric.buildActivity(MainActivity.class).setup().get());
        expect(plugin, false, "reject CAMERA_UNSUPPORTED");
        plugin.onDestroy(activity);
        expect(plugin, false, "reject CAMERA_INVALID_REQUEST");
    }
}
