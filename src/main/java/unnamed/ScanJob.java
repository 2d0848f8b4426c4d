package unnamed;

import android.os.SystemClock;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

// One scan job on a claimed scanner. Its scope is the gate that commits it; stages then run in
// sequence, one at a time, while the job is not cancelled and its window lasts.
public final class ScanJob {
    public final CheckResult gate;
    public final String token = UUID.randomUUID().toString();
    public final int window;
    public final int limit;
    final CandidateHandle candidate;
    final long deadline;
    final AtomicBoolean cancelled = new AtomicBoolean(false);
    final AtomicBoolean committed = new AtomicBoolean(false);
    private volatile boolean secured;
    // Guarded by this job.
    long nextSequence;
    boolean running;
    String jobId;
    int documents;

    ScanJob(CheckResult gate, CandidateHandle candidate, int window, int limit) {
        this.gate = gate;
        this.candidate = candidate;
        this.window = window;
        this.limit = limit;
        this.deadline = SystemClock.elapsedRealtime() + window * 60_000L;
    }

    public void cancel() {
        cancelled.set(true);
    }

    // True from the moment a POST stage was sent: the device may have started a job.
    public boolean secured() {
        return secured;
    }

    void markSecured() {
        secured = true;
    }

    boolean ready() {
        return !cancelled.get() && SystemClock.elapsedRealtime() < deadline;
    }
}
