package unnamed;

// What a stage's device request gave: the body (for POST, the device's job id), with the scope's
// byte ceiling that the answer must fit in.
public final class StagePayload {
    public final byte[] bytes;
    public final long ceiling;

    public StagePayload(byte[] bytes, long ceiling) {
        this.bytes = bytes;
        this.ceiling = ceiling;
    }
}
