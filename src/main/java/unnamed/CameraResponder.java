/*
 * Answers one camera Invoke at most once: settled is flipped by the first answer, and a failure of
 * the bridge while answering is swallowed.
 */
package unnamed;

import app.tauri.plugin.Invoke;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CameraResponder {
    public final Invoke invoke;
    public final AtomicBoolean settled = new AtomicBoolean(false);

    public CameraResponder(Invoke invoke) {
        this.invoke = invoke;
    }

    // Code and message are the same string.
    public void reject(CameraErrorCode code) {
        if (!settled.compareAndSet(false, true)) {
            return;
        }
        String name;
        switch (code) {
            case UNSUPPORTED:
                name = "CAMERA_UNSUPPORTED";
                break;
            case INVALID_REQUEST:
                name = "CAMERA_INVALID_REQUEST";
                break;
            default:
                name = "CAMERA_OPERATION_FAILED";
                break;
        }
        try {
            invoke.reject(name, name);
        } catch (Exception ignored) {
        }
    }
}
