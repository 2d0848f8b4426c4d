package unnamed;

// The stages of a scan job, in the order a job runs them.
public enum HeaderKind {
    PREPARE, POST, DOCUMENT, REVALIDATE
}
