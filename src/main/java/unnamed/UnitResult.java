package unnamed;

// The one value a step returns when it has nothing to give back.
public final class UnitResult {
    public static final UnitResult INSTANCE = new UnitResult();

    private UnitResult() {
    }
}
