package unnamed;

// The file export plugin's clock; the disabled feature never reads the flags it is made with.
public final class ElapsedRealtimeClock implements ExportClock {
    public ElapsedRealtimeClock(int flags) {
    }
}
