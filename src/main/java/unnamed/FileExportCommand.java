/*
 * One routed file export command: invoke runs the FileExportPlugin entry its tag names
 * (prepare 0, present 1, cancel 2, status 3, reserve 4).
 */
package unnamed;

import app.tauri.plugin.Invoke;

import com.dalmevex.teacherpal.fileexport.FileExportPlugin;

/**
 * A CoroutineFunction whose invoke ignores both of its arguments and uses only the Invoke and
 * plugin fixed at construction.
 */
public final class FileExportCommand implements CoroutineFunction {
    private final Invoke invoke;
    private final FileExportPlugin plugin;
    /**
     * Must be 0 to 4, though the constructor accepts any value.
     */
    private final int tag;

    public FileExportCommand(Invoke invoke, FileExportPlugin plugin, int tag) {
        this.invoke = invoke;
        this.plugin = plugin;
        this.tag = tag;
    }

    @Override
    public Object invoke(Object first, Object second) {
        // Each call re-runs the selected plugin entry with the same Invoke. A tag outside 0 to 4
        // fails with IllegalArgumentException when invoked, not when the command is built.
        switch (tag) {
            case 0:
                return FileExportPlugin.runPrepareExport(invoke, plugin);
            case 1:
                return FileExportPlugin.runPresentExport(invoke, plugin);
            case 2:
                return FileExportPlugin.runCancelExport(invoke, plugin);
            case 3:
                return FileExportPlugin.runStatusExport(invoke, plugin);
            case 4:
                return FileExportPlugin.runReserveExport(invoke, plugin);
            default:
                throw new IllegalArgumentException("no file export command with tag " + tag);
        }
    }
}
