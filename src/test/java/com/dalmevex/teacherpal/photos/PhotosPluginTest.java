package com.dalmevex.teacherpal.photos;

import static org.junit.Assert.assertEquals;

import app.tauri.plugin.Invoke;
import com.dalmevex.teacherpal.teacher.MainActivity;
import java.util.ArrayList;
import java.util.List;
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

    // Runs all five commands, on this thread or a worker; each Invoke must get exactly the one answer.
    private static void expect(PhotosPlugin plugin, boolean worker, String answer) throws Exception {
        for (String name : new String[] {"statusPhotos", "reservePhotos", "activatePhotos", "takePhoto", "cancelPhotos"}) {
            List<String> out = new ArrayList<>();
            Runnable call = () -> {
                try {
                    PhotosPlugin.class.getMethod(name, Invoke.class).invoke(plugin, new Invoke("{}", out::add));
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
        PhotosPlugin plugin = new PhotosPlugin(activity);
        expect(plugin, false, "reject PHOTO_UNSUPPORTED");
        expect(plugin, true, "reject PHOTO_UNSUPPORTED");
    }

    @Test
    public void candidateIsInvalidOffMainOrOnceItsActivityIsDestroyed() throws Exception {
        PhotosPlugin plugin = new PhotosPlugin(activity, null, ProfileOps.INSTANCE, true, new RetryPolicy(2), new PhotoReadout());
        expect(plugin, false, "reject PHOTO_UNSUPPORTED");
        expect(plugin, true, "reject PHOTO_INVALID_REQUEST");
        plugin.onDestroy(Robolectric.buildActivity(MainActivity.class).setup().get());
        expect(plugin, false, "reject PHOTO_UNSUPPORTED");
        plugin.onDestroy(activity);
        expect(plugin, false, "reject PHOTO_INVALID_REQUEST");
    }
}
