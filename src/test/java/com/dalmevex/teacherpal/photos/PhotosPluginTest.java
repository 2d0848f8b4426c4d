package com.dalmevex.teacherpal.photos;

import static com.dalmevex.teacherpal.Commands.expect;

import com.dalmevex.teacherpal.teacher.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.PhotoReadout;
import unnamed.ProfileOps;
import unnamed.RetryPolicy;

@RunWith(RobolectricTestRunner.class)
public class PhotosPluginTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private static final String[] COMMANDS = {"statusPhotos", "reservePhotos", "activatePhotos", "takePhoto", "cancelPhotos"};

    @Test
    public void hostPluginIsUnsupported() throws Exception {
        PhotosPlugin plugin = new PhotosPlugin(activity);
        expect(plugin, false, "{}", "reject PHOTO_UNSUPPORTED", COMMANDS);
        expect(plugin, true, "{}", "reject PHOTO_UNSUPPORTED", COMMANDS);
    }

    @Test
    public void candidateIsInvalidOffMainOrOnceItsActivityIsDestroyed() throws Exception {
        PhotosPlugin plugin = new PhotosPlugin(activity, null, ProfileOps.INSTANCE, true, new RetryPolicy(2), new PhotoReadout());
        expect(plugin, false, "{}", "reject PHOTO_UNSUPPORTED", COMMANDS);
        expect(plugin, true, "{}", "reject PHOTO_INVALID_REQUEST", COMMANDS);
        // Destroying an unrelated activity leaves the answers unchanged; only the plugin's own
        // activity, matched by identity, turns the false case into PHOTO_INVALID_REQUEST.
        plugin.onDestroy(Robolectric.buildActivity(MainActivity.class).setup().get());
        expect(plugin, false, "{}", "reject PHOTO_UNSUPPORTED", COMMANDS);
        plugin.onDestroy(activity);
        expect(plugin, false, "{}", "reject PHOTO_INVALID_REQUEST", COMMANDS);
    }
}
