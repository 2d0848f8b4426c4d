/*
 * Camera failure kinds; CameraResponder maps each to a reject code.
 */
package unnamed;

public enum CameraErrorCode {
    UNSUPPORTED, INVALID_REQUEST, FAILED
}
