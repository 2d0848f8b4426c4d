package unnamed;

// LanPlugin maps these by ordinal, so this order is part of the wire.
public enum OperationErrorCode {
    UNAVAILABLE, BUSY, INVALID_ADDRESS, INVALID_OPERATION, ALREADY_CLAIMED, RETIRED
}
