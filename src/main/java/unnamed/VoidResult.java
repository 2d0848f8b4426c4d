package unnamed;

// The one value a step returns when it has nothing to give back.
public final class VoidResult {
    public static final VoidResult INSTANCE = new VoidResult();

    private VoidResult() {
    }
}
