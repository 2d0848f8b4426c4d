/*
 * Carries the claim of one scanner into the scope its key names: the candidate's host:port id and
 * the claim options.
 */
package unnamed;

import java.util.Map;

public final class ClaimRequest {
    public final ScopeKey key;
    public final String candidateId;
    // {"root": "eSCL"}: the device's eSCL root path.
    public final Map<String, Object> options;

    public ClaimRequest(ScopeKey key, String candidateId, Map<String, Object> options) {
        this.key = key;
        this.candidateId = candidateId;
        this.options = options;
    }
}
