/*
 * A checked camera failure whose message is its code's name.
 */
package unnamed;

public final class CameraException extends Exception {
    public final CameraErrorCode code;

    public CameraException(CameraErrorCode code) {
        super(code.name());
        this.code = code;
    }
}
