package unnamed;

// Why a device request gave no usable payload: the scope or job went first, the device answered
// with a non-2xx status, the answer did not fit, or the device could not be reached in time.
public enum InvalidResponseCode {
    RETIRED, HTTP_REJECTED, INVALID_RESPONSE, UNAVAILABLE
}
