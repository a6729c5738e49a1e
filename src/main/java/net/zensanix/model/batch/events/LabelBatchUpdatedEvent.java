package net.zensanix.model.batch.events;

import net.zensanix.model.batch.Batch;

/**
 * Posted on the bus after the labels of a batch changed. batch is null when the sender does not
 * know which batch; subscribers then reload what they show.
 */
public final class LabelBatchUpdatedEvent {
    public final Batch batch;

    public LabelBatchUpdatedEvent(Batch batch) {
        this.batch = batch;
    }
}
