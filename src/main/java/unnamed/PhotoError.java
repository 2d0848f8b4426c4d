package unnamed;

// PhotosPlugin.reject maps by ordinal, so this order is part of the wire.
public enum PhotoError {
    UNSUPPORTED, INVALID_REQUEST, PROVIDER_FAILED
}
