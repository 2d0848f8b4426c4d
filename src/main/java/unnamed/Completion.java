package unnamed;

// The one value a step returns when it has nothing to give back.
public final class Completion {
    public static final Completion INSTANCE = new Completion();

    private Completion() {
    }
}
