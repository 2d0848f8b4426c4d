package unnamed;

// Names a scope on the wire: the owner that reserved it and the scope id the reservation chose.
public final class ScopeKey {
    public final String owner;
    public final String name;

    public ScopeKey(String owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ScopeKey && owner.equals(((ScopeKey) other).owner)
                && name.equals(((ScopeKey) other).name);
    }

    @Override
    public int hashCode() {
        return 31 * owner.hashCode() + name.hashCode();
    }
}
