package net.zensanix.model.batch.events;

import net.zensanix.model.batch.BatchLabel;

/**
 * Posted on the bus after a label was deleted from the database.
 */
public final class LabelDeletedEvent {
    public final BatchLabel label;

    public LabelDeletedEvent(BatchLabel label) {
        this.label = label;
    }
}
