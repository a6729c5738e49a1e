package net.zensanix.model.exception;

/**
 * The label batch cannot be used, e.g. its labels name a label format that is not known.
 */
public class BatchIsInvalidException extends Exception {
    public final long batchId;

    public BatchIsInvalidException(long batchId, Throwable cause) {
        super("Label batch " + batchId + " is invalid: " + (cause == null ? "" : cause.getMessage()), cause);
        this.batchId = batchId;
    }
}
