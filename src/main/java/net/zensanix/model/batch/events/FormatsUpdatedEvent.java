package net.zensanix.model.batch.events;

import java.util.List;

import net.zensanix.model.batch.LabelFormat;

/**
 * Posted on the bus when the set of known label formats changed; formats is the new set.
 */
public final class FormatsUpdatedEvent {
    public final List<LabelFormat> formats;

    public FormatsUpdatedEvent(List<LabelFormat> formats) {
        this.formats = formats;
    }
}
