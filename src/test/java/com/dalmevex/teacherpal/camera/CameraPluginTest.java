package com.dalmevex.teacherpal.camera;

import static com.dalmevex.teacherpal.Commands.expect;

import com.dalmevex.teacherpal.teacher.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.CameraReadout;
import unnamed.ProfileOps;

@RunWith(RobolectricTestRunner.class)
public class CameraPluginTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private static final String[] COMMANDS = {"statusCamera", "reserveCamera", "activateCamera", "takeCameraPhoto", "cancelCamera"};

    @Test
    public void hostPluginIsUnsupported() throws Exception {
        CameraPlugin plugin = new CameraPlugin(activity);
        expect(plugin, false, "{}", "reject CAMERA_UNSUPPORTED", COMMANDS);
        expect(plugin, true, "{}", "reject CAMERA_UNSUPPORTED", COMMANDS);
    }

    @Test
    public void candidateIsInvalidOffMainOrOnceItsActivityIsDestroyed() throws Exception {
        CameraPlugin plugin = new CameraPlugin(activity, null, ProfileOps.INSTANCE, true, new CameraReadout());
        expect(plugin, false, "{}", "reject CAMERA_UNSUPPORTED", COMMANDS);
        expect(plugin, true, "{}", "reject CAMERA_INVALID_REQUEST", COMMANDS);
        plugin.onDestroy(Robolectric.buildActivity(MainActivity.class).setup().get());
        expect(plugin, false, "{}", "reject CAMERA_UNSUPPORTED", COMMANDS);
        plugin.onDestroy(activity);
        expect(plugin, false, "{}", "reject CAMERA_INVALID_REQUEST", COMMANDS);
    }
}
