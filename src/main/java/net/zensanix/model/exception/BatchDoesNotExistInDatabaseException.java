package net.zensanix.model.exception;

/**
 * No label batch with this id is stored in the given database.
 */
public class BatchDoesNotExistInDatabaseException extends Exception {
    public final long batchId;

    public BatchDoesNotExistInDatabaseException(long batchId, Object database) {
        super("Label batch " + batchId + " does not exist in " + database);
        this.batchId = batchId;
    }
}
