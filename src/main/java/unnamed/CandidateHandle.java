package unnamed;

// A scanner claimed into a scope: its id (host:port), literal IP address, port and eSCL root.
// The scope is its validator: the handle is valid while it is the scope's claimed candidate.
public final class CandidateHandle {
    public final String id;
    public final CheckResult validator;
    private final String address;
    private final int port;
    private final String root;

    CandidateHandle(String id, CheckResult validator, String address, int port, String root) {
        this.id = id;
        this.validator = validator;
        this.address = address;
        this.port = port;
        this.root = root;
    }

    public CandidateDescriptor descriptor() {
        return new CandidateDescriptor(id, address, root);
    }

    String url(boolean secure, String path) {
        String host = address.indexOf(':') >= 0 ? "[" + address + "]" : address;
        return (secure ? "https://" : "http://") + host + ":" + port + "/" + root + "/" + path;
    }
}
