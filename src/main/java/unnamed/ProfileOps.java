package unnamed;

// The shared clock the camera and photo plugins are built with by default.
public final class ProfileOps implements ProfileCallbackBase, ProfileCallback {
    public static final ProfileOps INSTANCE = new ProfileOps();

    private ProfileOps() {
    }
}
