package net.zensanix.model.batch.events;

/**
 * Posted on the bus after every label batch was removed.
 */
public final class LabelBatchesClearedEvent {
    public LabelBatchesClearedEvent() {
    }
}
