package net.zensanix.model.batch.events;

import net.zensanix.model.batch.Batch;

/**
 * Posted on the bus after a label batch was created and stored.
 */
public final class LabelBatchAddedEvent {
    public final Object source;
    public final Batch batch;

    public LabelBatchAddedEvent(Object source, Batch batch) {
        this.source = source;
        this.batch = batch;
    }
}
