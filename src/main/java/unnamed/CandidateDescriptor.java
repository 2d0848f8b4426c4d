package unnamed;

// What a claim answer tells of the candidate: its id (host:port), its address and its eSCL root.
public final class CandidateDescriptor {
    public final String id;
    public final String address;
    public final String root;

    public CandidateDescriptor(String id, String address, String root) {
        this.id = id;
        this.address = address;
        this.root = root;
    }
}
