package unnamed;

import java.util.concurrent.atomic.AtomicReference;

// The plugin's held scope: its key, its reservation, and the candidate and scan session it holds.
public final class LanScopeEntry {
    public final ScopeKey key;
    public final CheckResult result;
    public final AtomicReference<CandidateHandle> candidate = new AtomicReference<>();
    public final AtomicReference<ScanSession> scan = new AtomicReference<>();

    public LanScopeEntry(ScopeKey key, CheckResult result) {
        this.key = key;
        this.result = result;
    }
}
