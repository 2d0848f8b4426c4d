package unnamed;

// The photo plugin's platform limit; the disabled feature never reads the count it is made with.
public final class RetryPolicy implements PlatformLimit {
    public RetryPolicy(int attempts) {
    }
}
