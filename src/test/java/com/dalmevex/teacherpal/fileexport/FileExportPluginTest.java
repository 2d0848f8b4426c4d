package com.dalmevex.teacherpal.fileexport;

import static com.dalmevex.teacherpal.Commands.expect;

import com.dalmevex.teacherpal.teacher.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import unnamed.ElapsedRealtimeClock;

@RunWith(RobolectricTestRunner.class)
public class FileExportPluginTest {
    private static final String[] ROUTED = {"prepareExport", "presentExport", "cancelExport", "statusExport", "reserveExport"};
    private static final String STATUS = "resolve {\"version\":1,\"state\":\"disabled\"}", INVALID = "reject FILE_EXPORT_INVALID_REQUEST",
            UNSUPPORTED = "reject FILE_EXPORT_UNSUPPORTED";
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    private static FileExportPlugin candidate(MainActivity activity) {
        return new FileExportPlugin(activity, null, new ElapsedRealtimeClock(0), true);
    }

    @Test
    public void hostPluginIsUnsupportedButReportsStartupStatus() throws Exception {
        FileExportPlugin plugin = new FileExportPlugin(activity);
        expect(plugin, false, "{}", UNSUPPORTED, ROUTED);
        expect(plugin, true, "{}", UNSUPPORTED, ROUTED);
        expect(plugin, false, "{}", STATUS, "exportStartupStatus");
    }

    @Test
    public void candidateIsInvalidOffMainOrOnceItsActivityIsDestroyed() throws Exception {
        FileExportPlugin plugin = candidate(activity);
        expect(plugin, false, "{}", UNSUPPORTED, ROUTED);
        expect(plugin, true, "{}", INVALID, ROUTED);
        plugin.onDestroy(activity);
        expect(plugin, false, "{}", INVALID, ROUTED);
    }

    @Test
    public void startupStatusTakesNoArgumentsOnTheMainThreadOfALiveActivity() throws Exception {
        FileExportPlugin plugin = candidate(activity);
        expect(plugin, false, "{}", STATUS, "exportStartupStatus");
        for (String args : new String[] {"{\"version\":1}", "{} {\"version\":1}", "[]", null}) {
            expect(plugin, false, args, INVALID, "exportStartupStatus");
        }
        expect(plugin, true, "{}", INVALID, "exportStartupStatus");
        MainActivity finishing = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishing.finish();
        expect(candidate(finishing), false, "{}", INVALID, "exportStartupStatus");
        controller.pause().stop().destroy();
        expect(plugin, false, "{}", INVALID, "exportStartupStatus");
    }
}
