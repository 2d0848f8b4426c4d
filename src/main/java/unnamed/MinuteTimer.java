package unnamed;

// A scan job's clock as a stage result sees it: ready while the job is not cancelled and its
// window has not run out.
public final class MinuteTimer {
    public final ScanJob job;

    public MinuteTimer(ScanJob job) {
        this.job = job;
    }

    public boolean ready() {
        return job.ready();
    }
}
