package net.zensanix.model.exception;

/**
 * No label with this id is stored in the given database.
 */
public class LabelDoesNotExistInDatabaseException extends Exception {
    public final long labelId;

    public LabelDoesNotExistInDatabaseException(long labelId, Object database) {
        super("Label " + labelId + " does not exist in " + database);
        this.labelId = labelId;
    }
}
