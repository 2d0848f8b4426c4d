/*
 * Names the scan to cancel and the scope key that holds it.
 */
package unnamed;

public final class CancelScanRequest {
    public final ScopeKey key;
    public final String scanId;

    public CancelScanRequest(ScopeKey key, String scanId) {
        this.key = key;
        this.scanId = scanId;
    }
}
