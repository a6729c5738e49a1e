package net.zensanix.model.batch.events;

/**
 * Posted on the bus when the selected label format changed.
 */
public final class LabelFormatChanged {
    public LabelFormatChanged() {
    }
}
