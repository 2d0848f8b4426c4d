/*
 * Exposes photo commands to the Tauri web layer, and every command ends by rejecting the call.
 * Each command runs the same gate. It rejects with UNSUPPORTED when the plugin is not a candidate,
 * and otherwise throws a PhotoException whose code depends on whether it runs on the main looper
 * before the bound activity is destroyed. reject turns an error code into a string code for the
 * caller and swallows bridge failures. onDestroy is the only writer of the destroyed flag, and
 * takePhotoCallback routes an error-or-data pair to reject or resolve.
 */
package com.dalmevex.teacherpal.photos;

import android.app.Activity;
import android.os.Looper;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.lang.ref.WeakReference;

import unnamed.ActivityHost;
import unnamed.PhotoArgs;
import unnamed.PhotoController;
import unnamed.PhotoError;
import unnamed.PhotoException;
import unnamed.PhotoReadout;
import unnamed.PhotosCompanion;
import unnamed.PlatformLimit;
import unnamed.ProfileCallback;
import unnamed.ProfileOps;
import unnamed.LooperChecks;
import unnamed.RetryPolicy;
import unnamed.UnitResult;

@TauriPlugin
public final class PhotosPlugin extends Plugin {
    public static final PhotosCompanion Companion = new PhotosCompanion();

    public static final boolean supported = false;

    public static final boolean hardwareValidated = false;

    private final ProfileCallback clock;

    /**
     * Every command checks this first and rejects with UNSUPPORTED before any looper check when it
     * is false; the single-argument constructor always passes false.
     */
    private final boolean candidate;

    private final PlatformLimit platformMax;

    private final PhotoReadout readout;

    /**
     * Held weakly so the plugin does not keep the activity reachable; onDestroy compares against
     * it by reference and then clears it.
     */
    private final WeakReference<Activity> boundActivity;

    private PhotoController controller;

    /**
     * Set only by onDestroy and never reset, so once it is true, calls on the main looper report
     * INVALID_REQUEST instead of UNSUPPORTED.
     */
    private boolean destroyed;

    public static int getDefaultCode() {
        return defaultCode();
    }

    private static final int defaultCode() {
        return 0;
    }

    @Command
    public final void statusPhotos(Invoke invoke) {
        if (!this.candidate) {
            reject(invoke, PhotoError.UNSUPPORTED);
            return;
        }
        try {
            // On the main looper with destroyed still false this yields UNSUPPORTED; on any other
            // thread, or after onDestroy, it falls through to INVALID_REQUEST. Both branches
            // throw, so the try block never completes normally.
            if (LooperChecks.isSameLooper(Looper.myLooper(), Looper.getMainLooper()) && !this.destroyed) {
                throw new PhotoException(PhotoError.UNSUPPORTED);
            }
            throw new PhotoException(PhotoError.INVALID_REQUEST);
        } catch (PhotoException e) {

            // PhotoException keeps its own code; it is caught before Exception so that code is not
            // replaced by PROVIDER_FAILED.
            reject(invoke, e.code);
        } catch (Exception e) {
            reject(invoke, PhotoError.PROVIDER_FAILED);
        }
    }

    /**
     * Same gate and outcomes as statusPhotos.
     */
    @Command
    public final void reservePhotos(Invoke invoke) {
        if (!this.candidate) {
            reject(invoke, PhotoError.UNSUPPORTED);
            return;
        }
        try {
            if (LooperChecks.isSameLooper(Looper.myLooper(), Looper.getMainLooper()) && !this.destroyed) {
                throw new PhotoException(PhotoError.UNSUPPORTED);
            }
            throw new PhotoException(PhotoError.INVALID_REQUEST);
        } catch (PhotoException e) {

            reject(invoke, e.code);
        } catch (Exception e) {
            reject(invoke, PhotoError.PROVIDER_FAILED);
        }
    }

    /**
     * Same gate and outcomes as statusPhotos.
     */
    @Command
    public final void activatePhotos(Invoke invoke) {
        if (!this.candidate) {
            reject(invoke, PhotoError.UNSUPPORTED);
            return;
        }
        try {
            if (LooperChecks.isSameLooper(Looper.myLooper(), Looper.getMainLooper()) && !this.destroyed) {
                throw new PhotoException(PhotoError.UNSUPPORTED);
            }
            throw new PhotoException(PhotoError.INVALID_REQUEST);
        } catch (PhotoException e) {

            reject(invoke, e.code);
        } catch (Exception e) {
            reject(invoke, PhotoError.PROVIDER_FAILED);
        }
    }

    /**
     * Same gate and outcomes as statusPhotos.
     */
    @Command
    public final void takePhoto(Invoke invoke) {
        if (!this.candidate) {
            reject(invoke, PhotoError.UNSUPPORTED);
            return;
        }
        try {
            if (LooperChecks.isSameLooper(Looper.myLooper(), Looper.getMainLooper()) && !this.destroyed) {
                throw new PhotoException(PhotoError.UNSUPPORTED);
            }
            throw new PhotoException(PhotoError.INVALID_REQUEST);
        } catch (PhotoException e) {

            reject(invoke, e.code);
        } catch (Exception e) {
            reject(invoke, PhotoError.PROVIDER_FAILED);
        }
    }

    /**
     * Same gate and outcomes as statusPhotos.
     */
    @Command
    public final void cancelPhotos(Invoke invoke) {
        if (!this.candidate) {
            reject(invoke, PhotoError.UNSUPPORTED);
            return;
        }
        try {
            if (LooperChecks.isSameLooper(Looper.myLooper(), Looper.getMainLooper()) && !this.destroyed) {
                throw new PhotoException(PhotoError.UNSUPPORTED);
            }
            throw new PhotoException(PhotoError.INVALID_REQUEST);
        } catch (PhotoException e) {

            reject(invoke, e.code);
        } catch (Exception e) {
            reject(invoke, PhotoError.PROVIDER_FAILED);
        }
    }

    public PhotosPlugin(Activity activity) {
        // Delegates with candidate set to false, so an instance built this way rejects every
        // command with UNSUPPORTED at the first check.
        this(activity, null, ProfileOps.INSTANCE, false, new RetryPolicy(2), new PhotoReadout());
    }

    /**
     * Private variant with the same gate and outcomes as the public commands.
     */
    private final void command(final Invoke invoke, PhotoArgs args) {
        if (!this.candidate) {
            reject(invoke, PhotoError.UNSUPPORTED);
            return;
        }
        try {
            if (LooperChecks.isSameLooper(Looper.myLooper(), Looper.getMainLooper()) && !this.destroyed) {
                throw new PhotoException(PhotoError.UNSUPPORTED);
            }
            throw new PhotoException(PhotoError.INVALID_REQUEST);
        } catch (PhotoException e) {

            reject(invoke, e.code);
        } catch (Exception e) {
            reject(invoke, PhotoError.PROVIDER_FAILED);
        }
    }

    private final void reject(Invoke invoke, PhotoError code) {
        String name;
        // UNSUPPORTED and INVALID_REQUEST get their own names, and every other code shares
        // PHOTO_OPERATION_FAILED. The message is the same string as the code.
        if (code == PhotoError.UNSUPPORTED) {
            name = "PHOTO_UNSUPPORTED";
        } else if (code == PhotoError.INVALID_REQUEST) {
            name = "PHOTO_INVALID_REQUEST";
        } else {
            name = "PHOTO_OPERATION_FAILED";
        }
        // A failure while rejecting is swallowed, so reject itself never throws back into the
        // command.
        try {
            invoke.reject(name, name);
        } catch (Exception e) {

        }
    }

    private final void resolve(Invoke invoke, JSObject data) {
        try {
            // Swallows failures the same way reject does, so a failing resolve is dropped.
            invoke.resolve(data);
        } catch (Exception e) {

        }
    }

    public PhotosPlugin(Activity activity, PhotoController controller, ProfileCallback clock, boolean candidate, PlatformLimit platformMax, PhotoReadout readout) {
        super(activity);
        this.clock = clock;
        this.candidate = candidate;
        this.platformMax = platformMax;
        this.readout = readout;
        this.boundActivity = new WeakReference<>(activity);
    }

    /**
     * A non-null error wins over data, so when both are set only reject runs; the method always
     * returns UnitResult.INSTANCE.
     */
    private static final UnitResult takePhotoCallback(PhotosPlugin plugin, Invoke invoke, JSObject data, PhotoError error) {
        if (error != null) {
            plugin.reject(invoke, error);
        } else {
            plugin.resolve(invoke, data);
        }
        return UnitResult.INSTANCE;
    }

    @Override
    public void onDestroy(ActivityHost activity) {
        // Both conditions must hold: the call is on the main looper and the argument is the same
        // instance as the bound activity. Any other activity or thread leaves the state unchanged.
        // After clear, get returns null, so a later call with another activity does not match.
        if (LooperChecks.isSameLooper(Looper.myLooper(), Looper.getMainLooper()) && this.boundActivity.get() == activity) {
            this.destroyed = true;
            this.boundActivity.clear();
        }
    }
}
