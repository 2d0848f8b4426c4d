/*
 * Exposes camera commands to the Tauri web layer and answers each one through a CameraResponder
 * built around the invoke. Each command checks the candidate flag first. It then checks whether it
 * runs on the main thread while the plugin is still live, and turns the outcome into one
 * CameraErrorCode. onDestroy is the only writer of the destroyed flag those checks read, and it
 * also drops the weak activity reference. finishPhoto shows the success path: a result is
 * delivered at most once, gated by the responder's settled flag.
 */
package com.dalmevex.teacherpal.camera;

import android.app.Activity;
import android.os.Looper;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.lang.ref.WeakReference;

import unnamed.ActivityHost;
import unnamed.CameraCompanion;
import unnamed.CameraController;
import unnamed.CameraErrorCode;
import unnamed.CameraException;
import unnamed.CameraReadout;
import unnamed.CameraResponder;
import unnamed.CoroutineFunction;
import unnamed.Equality;
import unnamed.ProfileCallbackBase;
import unnamed.ProfileOps;
import unnamed.VoidResult;

@TauriPlugin
public final class CameraPlugin extends Plugin {
    /**
     * Both flags are compile-time false constants for other code to read; nothing in this class
     * branches on them.
     */
    public static final boolean supported = false;
    public static final boolean hardwareValidated = false;

    private final ProfileCallbackBase clock;
    /**
     * When false, every command rejects with UNSUPPORTED before any thread or lifecycle check; the
     * single-argument constructor always passes false.
     */
    private final boolean candidate;
    private final CameraReadout readout;
    /**
     * Held weakly so the plugin does not keep a finished activity alive; onDestroy compares
     * against it by reference before marking the plugin destroyed.
     */
    private final WeakReference<Activity> boundActivity;
    /**
     * Set only by onDestroy and never reset, so after destruction a candidate plugin answers
     * INVALID_REQUEST instead of UNSUPPORTED.
     */
    private boolean destroyed;
    private CameraController controller;

    public static final CameraCompanion Companion = new CameraCompanion();

    public CameraPlugin(
            Activity activity,
            CameraController controller,
            ProfileCallbackBase clock,
            boolean candidate,
            CameraReadout readout) {
        super(activity);
        this.clock = clock;
        this.candidate = candidate;
        this.readout = readout;
        this.boundActivity = new WeakReference<Activity>(activity);
    }

    public CameraPlugin(final Activity activity) {
        // Default wiring: no controller, the shared ProfileOps clock, a fresh readout and
        // candidate false, so an instance built here rejects every command with UNSUPPORTED.
        this(activity, null, ProfileOps.INSTANCE, false, new CameraReadout());
    }

    // Camera support is disabled: every command ends in an error response.
    private final void command(Invoke invoke, CoroutineFunction operation) {
        CameraResponder responder = new CameraResponder(invoke);
        if (!candidate) {
            responder.reject(CameraErrorCode.UNSUPPORTED);
            return;
        }
        CameraErrorCode code;
        try {
            // On the main thread with a live plugin the answer is UNSUPPORTED; from any other
            // thread, or after onDestroy, it is INVALID_REQUEST. Example: candidate true, called
            // from a worker thread, yields INVALID_REQUEST.
            if (Equality.areEqual(Looper.myLooper(), Looper.getMainLooper()) && !destroyed) {
                throw new CameraException(CameraErrorCode.UNSUPPORTED);
            }
            throw new CameraException(CameraErrorCode.INVALID_REQUEST);
        } catch (CameraException error) {
            code = error.code;
        } catch (Exception error) {
            code = CameraErrorCode.FAILED;
        }
        responder.reject(code);
    }

    /**
     * Status query using the same inlined candidate, thread and destroyed checks, so it yields
     * UNSUPPORTED, INVALID_REQUEST or FAILED and never a resolved status.
     */
    @Command
    public final void statusCamera(final Invoke invoke) {
        CameraResponder responder = new CameraResponder(invoke);
        if (!candidate) {
            responder.reject(CameraErrorCode.UNSUPPORTED);
            return;
        }
        CameraErrorCode code;
        try {
            if (Equality.areEqual(Looper.myLooper(), Looper.getMainLooper()) && !destroyed) {
                throw new CameraException(CameraErrorCode.UNSUPPORTED);
            }
            throw new CameraException(CameraErrorCode.INVALID_REQUEST);
        } catch (CameraException error) {
            code = error.code;
        } catch (Exception error) {
            code = CameraErrorCode.FAILED;
        }
        responder.reject(code);
    }

    /**
     * Reservation follows the same three-way check and so ends in one rejection, with no
     * reservation recorded in any field.
     */
    @Command
    public final void reserveCamera(final Invoke invoke) {
        CameraResponder responder = new CameraResponder(invoke);
        if (!candidate) {
            responder.reject(CameraErrorCode.UNSUPPORTED);
            return;
        }
        CameraErrorCode code;
        try {
            if (Equality.areEqual(Looper.myLooper(), Looper.getMainLooper()) && !destroyed) {
                throw new CameraException(CameraErrorCode.UNSUPPORTED);
            }
            throw new CameraException(CameraErrorCode.INVALID_REQUEST);
        } catch (CameraException error) {
            code = error.code;
        } catch (Exception error) {
            code = CameraErrorCode.FAILED;
        }
        responder.reject(code);
    }

    /**
     * Activation is answered by the same rejection logic; the controller field is not touched.
     */
    @Command
    public final void activateCamera(final Invoke invoke) {
        CameraResponder responder = new CameraResponder(invoke);
        if (!candidate) {
            responder.reject(CameraErrorCode.UNSUPPORTED);
            return;
        }
        CameraErrorCode code;
        try {
            if (Equality.areEqual(Looper.myLooper(), Looper.getMainLooper()) && !destroyed) {
                throw new CameraException(CameraErrorCode.UNSUPPORTED);
            }
            throw new CameraException(CameraErrorCode.INVALID_REQUEST);
        } catch (CameraException error) {
            code = error.code;
        } catch (Exception error) {
            code = CameraErrorCode.FAILED;
        }
        responder.reject(code);
    }

    /**
     * Never reaches finishPhoto; the photo request is rejected by the same candidate, thread and
     * destroyed checks.
     */
    @Command
    public final void takeCameraPhoto(final Invoke invoke) {
        CameraResponder responder = new CameraResponder(invoke);
        if (!candidate) {
            responder.reject(CameraErrorCode.UNSUPPORTED);
            return;
        }
        CameraErrorCode code;
        try {
            if (Equality.areEqual(Looper.myLooper(), Looper.getMainLooper()) && !destroyed) {
                throw new CameraException(CameraErrorCode.UNSUPPORTED);
            }
            throw new CameraException(CameraErrorCode.INVALID_REQUEST);
        } catch (CameraException error) {
            code = error.code;
        } catch (Exception error) {
            code = CameraErrorCode.FAILED;
        }
        responder.reject(code);
    }

    // Completes a photo request once: with the error if there is one, else with the result.
    private static final VoidResult finishPhoto(CameraResponder responder, JSObject result, CameraErrorCode error) {
        // An error wins: a non-null code is rejected even if a result was also supplied.
        if (error != null) {
            responder.reject(error);
        } else if (responder.settled.compareAndSet(false, true)) {
            try {
                responder.invoke.resolve(result);
            } catch (Exception ignored) {
            }
        }
        return VoidResult.INSTANCE;
    }

    /**
     * Even a cancel is answered with a rejection, through the same check as the other commands.
     */
    @Command
    public final void cancelCamera(final Invoke invoke) {
        CameraResponder responder = new CameraResponder(invoke);
        if (!candidate) {
            responder.reject(CameraErrorCode.UNSUPPORTED);
            return;
        }
        CameraErrorCode code;
        try {
            if (Equality.areEqual(Looper.myLooper(), Looper.getMainLooper()) && !destroyed) {
                throw new CameraException(CameraErrorCode.UNSUPPORTED);
            }
            throw new CameraException(CameraErrorCode.INVALID_REQUEST);
        } catch (CameraException error) {
            code = error.code;
        } catch (Exception error) {
            code = CameraErrorCode.FAILED;
        }
        responder.reject(code);
    }

    @Override
    public void onDestroy(final ActivityHost activity) {
        // Only a main-thread call for the exact activity object this plugin was built with counts;
        // a callback for another activity, or from another thread, leaves the plugin live.
        if (Equality.areEqual(Looper.myLooper(), Looper.getMainLooper()) && boundActivity.get() == activity) {
            destroyed = true;
            boundActivity.clear();
        }
    }
}
