package unnamed;

import com.dalmevex.teacherpal.lan.LanPlugin;

// Hands a finished probe, on the worker that ran it, to the plugin with what the command captured.
public final class ProbeCallback {
    private final LanPlugin plugin;
    private final LanScopeEntry scope;
    private final CandidateHandle handle;
    private final InvokeResponder responder;

    public ProbeCallback(LanPlugin plugin, LanScopeEntry scope, CandidateHandle handle, InvokeResponder responder) {
        this.plugin = plugin;
        this.scope = scope;
        this.handle = handle;
        this.responder = responder;
    }

    public void accept(ProbeResult result) {
        LanPlugin.deliverProbeResult(plugin, scope, handle, responder, result);
    }
}
