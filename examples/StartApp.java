/*
 * The app's start on Robolectric, doing the hosts' part and no more: it starts MainActivity,
 * makes the four plugins as the Tauri runtime does, loads them with a RustWebView, then runs the
 * commands file named by -Dcommands (a JSON list of {"plugin", "command", "args"} entries and
 * {"ipc": message} page messages), printing each answer on its own line. It ends by pausing and
 * destroying the activity and handing that to the plugins.
 */
import android.os.Looper;

import app.tauri.annotation.Command;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.Plugin;

import com.dalmevex.teacherpal.camera.CameraPlugin;
import com.dalmevex.teacherpal.fileexport.FileExportPlugin;
import com.dalmevex.teacherpal.lan.LanPlugin;
import com.dalmevex.teacherpal.photos.PhotosPlugin;
import com.dalmevex.teacherpal.teacher.Ipc;
import com.dalmevex.teacherpal.teacher.MainActivity;
import com.dalmevex.teacherpal.teacher.RustWebView;
import com.dalmevex.teacherpal.teacher.RustWebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println("started " + activity.getComponentName().flattenToShortString());

        Map<String, Plugin> plugins = new LinkedHashMap<>();
        plugins.put("camera", new CameraPlugin(activity));
        plugins.put("photos", new PhotosPlugin(activity));
        plugins.put("fileexport", new FileExportPlugin(activity));
        plugins.put("lan", new LanPlugin(activity));
        RustWebView webView = new RustWebView(activity, "main");
        RustWebViewClient client = new RustWebViewClient();
        webView.setWebViewClient(client);
        for (Plugin plugin : plugins.values()) {
            plugin.load(webView);
        }
        // Robolectric's web view loads nothing, so the start tells the client what the engine would.
        webView.loadUrl("http://tauri.localhost/");
        client.onPageStarted(webView, "http://tauri.localhost/", null);
        Ipc ipc = new Ipc(webView, client);
        webView.addJavascriptInterface(ipc, "ipc");

        String path = System.getProperty("commands", "examples/commands.json");
        JSONArray entries = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.has("ipc")) {
                ipc.postMessage(entry.getString("ipc"));
                continue;
            }
            Plugin plugin = plugins.get(entry.getString("plugin"));
            Method command = plugin.getClass().getMethod(entry.getString("command"), Invoke.class);
            if (!command.isAnnotationPresent(Command.class)) {
                throw new IllegalArgumentException(entry.getString("command") + " is not a command");
            }
            System.out.println("> " + entry.getString("plugin") + "." + entry.getString("command"));
            command.invoke(plugin, new Invoke(entry.getJSONObject("args").toString(), System.out::println));
            shadowOf(Looper.getMainLooper()).idle();
        }

        controller.pause();
        for (Plugin plugin : plugins.values()) {
            plugin.onPause(activity);
        }
        controller.stop().destroy();
        for (Plugin plugin : plugins.values()) {
            plugin.onDestroy(activity);
        }
        System.out.println("destroyed " + activity.getComponentName().flattenToShortString());
    }
}
