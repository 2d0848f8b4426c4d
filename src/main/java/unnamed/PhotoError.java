package unnamed;

// Why a photo command failed; PhotosPlugin.reject maps each to its wire code.
public enum PhotoError {
    UNSUPPORTED, INVALID_REQUEST, PROVIDER_FAILED
}
