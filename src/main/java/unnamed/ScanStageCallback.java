package unnamed;

import com.dalmevex.teacherpal.lan.LanPlugin;

// Hands a finished stage, on the worker that ran it, to the plugin with what the command captured.
public final class ScanStageCallback {
    private final LanPlugin plugin;
    private final LanScopeEntry scope;
    private final ScanSession session;
    private final HeaderKind kind;
    private final InvokeResponder responder;

    public ScanStageCallback(LanPlugin plugin, LanScopeEntry scope, ScanSession session, HeaderKind kind,
            InvokeResponder responder) {
        this.plugin = plugin;
        this.scope = scope;
        this.session = session;
        this.kind = kind;
        this.responder = responder;
    }

    public void accept(ScanStageResult result) {
        try {
            LanPlugin.deliverScanStageResult(plugin, scope, session, kind, responder, result);
        } catch (LanFailure failure) {
            responder.reject(failure.code);
        }
    }
}
