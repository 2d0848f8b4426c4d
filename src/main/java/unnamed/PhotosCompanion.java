package unnamed;

// Held by its plugin; the plugin calls nothing on it.
public final class PhotosCompanion {
}
