package unnamed;

// A scan job opened for one claimed candidate.
public final class ScanSession {
    public final CandidateHandle candidate;
    public final ScanJob job;

    public ScanSession(CandidateHandle candidate, ScanJob job) {
        this.candidate = candidate;
        this.job = job;
    }
}
