package unnamed;

import app.tauri.plugin.Invoke;

import java.util.concurrent.atomic.AtomicBoolean;

// Answers one LAN Invoke at most once; answered is shared by every path that may answer it.
public final class InvokeResponder {
    public final Invoke invoke;
    public final AtomicBoolean answered = new AtomicBoolean(false);

    public InvokeResponder(Invoke invoke) {
        this.invoke = invoke;
    }

    // Code and message are the same string; a failure of the bridge is swallowed.
    public void reject(String code) {
        if (answered.compareAndSet(false, true)) {
            try {
                invoke.reject(code, code);
            } catch (Exception ignored) {
            }
        }
    }
}
