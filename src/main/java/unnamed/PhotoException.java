/*
 * A checked photo failure whose message is its error code's name.
 */
package unnamed;

public final class PhotoException extends Exception {
    public final PhotoError code;

    public PhotoException(PhotoError code) {
        super(code.name());
        this.code = code;
    }
}
