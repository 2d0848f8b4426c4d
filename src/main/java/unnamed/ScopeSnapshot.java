package unnamed;

// A scope's state at one moment: "active", "released" or "retired", with its range and security.
public final class ScopeSnapshot {
    public final String state;
    public final long rangeStart;
    public final long rangeEnd;
    public final boolean secure;

    public ScopeSnapshot(String state, long rangeStart, long rangeEnd, boolean secure) {
        this.state = state;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.secure = secure;
    }
}
