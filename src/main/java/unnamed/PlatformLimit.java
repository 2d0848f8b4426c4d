package unnamed;

// Named by the plugins' fields and steps; the disabled feature calls nothing on it.
public interface PlatformLimit {
}
