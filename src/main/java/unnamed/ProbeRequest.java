/*
 * A parsed probe command: scope key, non-empty candidate id and positive timeout, as
 * LanWire.probeRequest checks them.
 */
package unnamed;

public final class ProbeRequest {
    public final ScopeKey key;
    public final String candidateId;
    // Milliseconds.
    public final int timeout;

    public ProbeRequest(ScopeKey key, String candidateId, int timeout) {
        this.key = key;
        this.candidateId = candidateId;
        this.timeout = timeout;
    }
}
