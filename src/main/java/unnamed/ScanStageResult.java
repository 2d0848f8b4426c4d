package unnamed;

// What a stage gave: its payload or why there is none, and the timer of its job.
public final class ScanStageResult {
    public final MinuteTimer timer;
    public final InvalidResponseCode failure;
    public final StagePayload payload;

    public ScanStageResult(MinuteTimer timer, InvalidResponseCode failure, StagePayload payload) {
        this.timer = timer;
        this.failure = failure;
        this.payload = payload;
    }
}
