package unnamed;

public final class BeginScanRequest {
    public final ScopeKey key;
    public final String candidateId;
    // Minutes the job may run.
    public final int window;
    // The most DOCUMENT stages.
    public final int limit;

    public BeginScanRequest(ScopeKey key, String candidateId, int window, int limit) {
        this.key = key;
        this.candidateId = candidateId;
        this.window = window;
        this.limit = limit;
    }
}
