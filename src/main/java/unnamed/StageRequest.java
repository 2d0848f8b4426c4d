package unnamed;

public final class StageRequest {
    public final ScopeKey key;
    public final String scanId;
    public final long sequence;
    // The device's job id that the POST stage gave; null for PREPARE and POST.
    public final String jobId;
    public final String token;

    public StageRequest(ScopeKey key, String scanId, long sequence, String jobId, String token) {
        this.key = key;
        this.scanId = scanId;
        this.sequence = sequence;
        this.jobId = jobId;
        this.token = token;
    }
}
