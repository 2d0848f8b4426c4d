package unnamed;

// A LAN command failure that carries its wire code, as the page receives it.
public final class LanFailure extends Exception {
    public final String code;

    public LanFailure(String code) {
        super(code);
        this.code = code;
    }
}
