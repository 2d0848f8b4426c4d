package unnamed;

// What a capabilities probe gave: the device's capabilities document, or why there is none.
public final class ProbeResult {
    public final byte[] payload;
    public final InvalidResponseCode failure;

    public ProbeResult(byte[] payload, InvalidResponseCode failure) {
        this.payload = payload;
        this.failure = failure;
    }
}
