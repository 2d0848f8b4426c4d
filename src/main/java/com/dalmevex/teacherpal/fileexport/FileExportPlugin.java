/*
 * Exposes file export commands to the Tauri web layer, with five of them routed through command
 * and each tagged with a FileExportCommand number. command checks the candidate flag, then calls
 * main, and turns the outcome into a FILE_EXPORT_ code string. main requires the main thread, a
 * not-destroyed plugin and a host activity that is neither finishing nor destroyed.
 * exportStartupStatus uses the same main check and, for an empty argument set, resolves a fixed
 * disabled status. onDestroy is the only place that sets the destroyed flag and clears the weak
 * host reference, and that state is what main reads.
 */
package com.dalmevex.teacherpal.fileexport;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.lang.ref.WeakReference;
import java.util.Map;

import unnamed.ActivityHost;
import unnamed.ArrayUtils;
import unnamed.CoroutineFunction;
import unnamed.ElapsedRealtimeClock;
import unnamed.Equality;
import unnamed.ExportArgs;
import unnamed.ExportClock;
import unnamed.ExportController;
import unnamed.ExportDocument;
import unnamed.ExportKey;
import unnamed.ExportRequest;
import unnamed.ExportSession;
import unnamed.FileExportCommand;
import unnamed.FileExportCompanion;
import unnamed.FileExportException;
import unnamed.VoidResult;

@TauriPlugin
public final class FileExportPlugin extends Plugin {
    public static final boolean supported = false;
    public static final boolean hardwareValidated = false;

    private final ExportClock clock;
    /**
     * When false, command rejects with FILE_EXPORT_UNSUPPORTED before any lifecycle check;
     * exportStartupStatus does not read this flag.
     */
    private final boolean candidate;
    /**
     * Weak so a destroyed activity can be collected; main treats a cleared reference as failure.
     */
    private final WeakReference<Activity> host;
    /**
     * One-way: set by onDestroy and never reset, after which main always throws.
     */
    private boolean destroyed;
    private ExportSession active;
    private ExportController controller;

    public static final FileExportCompanion Companion = new FileExportCompanion();

    public FileExportPlugin(
            Activity activity,
            ExportController controller,
            ExportClock clock,
            boolean candidate) {
        super(activity);
        this.clock = clock;
        this.candidate = candidate;
        this.host = new WeakReference<Activity>(activity);
    }

    public FileExportPlugin(final Activity activity) {
        // Default wiring: no controller, an ElapsedRealtimeClock and candidate false, so every
        // routed command rejects with FILE_EXPORT_UNSUPPORTED.
        this(activity, null, new ElapsedRealtimeClock(0), false);
    }

    private static final long elapsedNanos() {
        // elapsedRealtimeNanos counts from boot, including deep sleep, and is unaffected by
        // wall-clock changes, so the difference between two readings is a valid duration.
        return SystemClock.elapsedRealtimeNanos();
    }

    public static long readElapsedNanos() {
        return elapsedNanos();
    }

    /**
     * Each run entry point hands the invoke and plugin to its matching step with a null controller
     * and a null request.
     */
    public static VoidResult runPrepareExport(Invoke invoke, FileExportPlugin plugin) {
        return prepareExportStep(invoke, plugin, null, null);
    }

    public static VoidResult runStatusExport(Invoke invoke, FileExportPlugin plugin) {
        return statusExportStep(invoke, plugin, null, null);
    }

    public static VoidResult runReserveExport(Invoke invoke, FileExportPlugin plugin) {
        return reserveExportStep(invoke, plugin, null, null);
    }

    public static VoidResult runCancelExport(Invoke invoke, FileExportPlugin plugin) {
        return cancelExportStep(invoke, plugin, null, null);
    }

    public static VoidResult runPresentExport(Invoke invoke, FileExportPlugin plugin) {
        return presentExportStep(invoke, plugin, null, null);
    }

    private final void cancel(ExportController controller, ExportSession session) {
        throw null;
    }

    private static final VoidResult cancelExportStep(Invoke invoke, FileExportPlugin plugin, ExportController controller, ExportRequest request) {
        throw null;
    }

    // Export is disabled: every command ends in a rejection.
    private final void command(Invoke invoke, CoroutineFunction operation) {
        if (!candidate) {
            try {
                // Code and message are the same string; a failure inside reject is swallowed so
                // the command returns normally.
                invoke.reject("FILE_EXPORT_UNSUPPORTED", "FILE_EXPORT_UNSUPPORTED");
            } catch (Exception ignored) {
            }
            return;
        }
        try {
            // Even when main passes, the request is rejected as FILE_EXPORT_UNSUPPORTED; when main
            // fails, its FileExportException supplies the code instead, for example for a
            // candidate plugin called after onDestroy.
            main();
            throw new FileExportException("FILE_EXPORT_UNSUPPORTED");
        } catch (FileExportException error) {
            final String code = error.code;
            try {
                invoke.reject(code, code);
            } catch (Exception ignored) {
            }
        } catch (Exception error) {
            try {
                invoke.reject("FILE_EXPORT_OPERATION_FAILED", "FILE_EXPORT_OPERATION_FAILED");
            } catch (Exception ignored) {
            }
        }
    }

    private final ExportSession exact(ExportKey key) throws FileExportException {
        // Every key lookup fails with FILE_EXPORT_WRONG_KEY; no session is ever returned.
        throw new FileExportException("FILE_EXPORT_WRONG_KEY");
    }

    // Requires the main thread and a live host activity.
    private final void main() throws FileExportException {
        // Every condition must hold: main looper, not destroyed, host still referenced, and the
        // activity neither finishing nor destroyed; failing any one falls through to the throw.
        if (Equality.areEqual(Looper.myLooper(), Looper.getMainLooper()) && !destroyed) {
            Activity activity = host.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                return;
            }
        }
        throw new FileExportException();
    }

    private static final VoidResult prepareExportStep(Invoke invoke, FileExportPlugin plugin, ExportController controller, ExportRequest request) {
        throw null;
    }

    private static final VoidResult presentExportStep(Invoke invoke, FileExportPlugin plugin, ExportController controller, ExportRequest request) {
        throw null;
    }

    private static final VoidResult presentExportDone(FileExportPlugin plugin, ExportSession session, ExportDocument document) {
        throw null;
    }

    private final JSObject projection(ExportController controller, ExportSession session) {
        throw null;
    }

    private static final VoidResult reserveExportStep(Invoke invoke, FileExportPlugin plugin, ExportController controller, ExportRequest request) {
        throw null;
    }

    private final void reserved(ExportController controller, ExportSession session) {
        throw null;
    }

    private static final VoidResult statusExportStep(Invoke invoke, FileExportPlugin plugin, ExportController controller, ExportRequest request) {
        throw null;
    }

    @Command
    public final void cancelExport(final Invoke invoke) {
        // The number tags the FileExportCommand: prepare 0, present 1, cancel 2, status 3, reserve
        // 4; command rejects whatever the tag.
        command(invoke, new FileExportCommand(invoke, this, 2));
    }

    @Override
    public void onDestroy(final ActivityHost activity) {
        // The !destroyed guard makes repeat calls no-ops, and only a main-thread call for the same
        // activity object marks the plugin destroyed.
        if (Equality.areEqual(Looper.myLooper(), Looper.getMainLooper()) && host.get() == activity && !destroyed) {
            destroyed = true;
            host.clear();
        }
    }

    @Command
    public final void prepareExport(final Invoke invoke) {
        command(invoke, new FileExportCommand(invoke, this, 0));
    }

    @Command
    public final void exportStartupStatus(final Invoke invoke) {
        JSObject status;
        try {
            main();
            // The raw arguments are parsed with false as the second flag, and a parse failure
            // falls into the catch below.
            Map<?, ?> args = ExportArgs.parse(invoke.getRawArgs(), false);
            // The request takes no arguments.
            if (!Equality.areEqual(args.keySet(), ArrayUtils.toSet(new String[0]))) {
                // Any key at all, even a single one, sends the call to unexpectedArguments.
                ExportArgs.unexpectedArguments();
            }
            // Fixed answer, version 1 and state disabled, independent of candidate and of any
            // controller.
            status = new JSObject().put("version", 1).put("state", "disabled");
        } catch (Exception error) {
            // Any failure, whether from main, parsing or an unexpected key, is reported as
            // FILE_EXPORT_INVALID_REQUEST, so an off-main-thread call looks the same as a bad
            // argument.
            try {
                final String code = "FILE_EXPORT_INVALID_REQUEST";
                invoke.reject(code, code);
            } catch (Exception ignored) {
            }
            return;
        }
        try {
            // Resolve sits in its own try so an exception thrown while resolving can never lead to
            // a rejection being sent for the same invoke.
            invoke.resolve(status);
        } catch (Exception ignored) {
        }
    }

    @Command
    public final void statusExport(final Invoke invoke) {
        // Routed with tag 3 and so rejected like the other routed commands, unlike
        // exportStartupStatus, which can resolve.
        command(invoke, new FileExportCommand(invoke, this, 3));
    }

    @Command
    public final void presentExport(final Invoke invoke) {
        // Present request, tag 1, rejected through command like the rest.
        command(invoke, new FileExportCommand(invoke, this, 1));
    }

    @Command
    public final void reserveExport(final Invoke invoke) {
        // Reserve request, tag 4; no ExportSession is stored in the active field on this path.
        command(invoke, new FileExportCommand(invoke, this, 4));
    }
}
