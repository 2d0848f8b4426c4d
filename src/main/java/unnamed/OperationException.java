package unnamed;

// A scope operation the reservation refused; LanPlugin maps the code to a wire code.
public final class OperationException extends RuntimeException {
    public final OperationErrorCode code;

    public OperationException(OperationErrorCode code) {
        super(code.name());
        this.code = code;
    }
}
