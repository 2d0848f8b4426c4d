package unnamed;

// Why the reservation refused a scope operation; LanPlugin maps each to its wire code.
public enum OperationErrorCode {
    UNAVAILABLE, BUSY, INVALID_ADDRESS, INVALID_OPERATION, ALREADY_CLAIMED, RETIRED
}
