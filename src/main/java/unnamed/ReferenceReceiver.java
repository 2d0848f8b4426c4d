package unnamed;

// The receiver of a function reference; DEFAULT stands for a static target with none.
public final class ReferenceReceiver {
    public static final ReferenceReceiver DEFAULT = new ReferenceReceiver();

    private ReferenceReceiver() {
    }
}
