package net.zensanix.model.batch.events;

/**
 * Posted on the bus after a label batch and its labels were deleted.
 */
public final class LabelBatchDeletedEvent {
    public final Object source;
    public final long batchId;

    public LabelBatchDeletedEvent(Object source, long batchId) {
        this.source = source;
        this.batchId = batchId;
    }
}
