/*
 * Event object carrying a created LabelItem in a final field set at construction.
 */
package net.zensanix.model.events;

import net.zensanix.model.LabelItem;

public final class LabelCreatedEvent {

    public final LabelItem label;

    public LabelCreatedEvent(LabelItem label) {
        this.label = label;
    }
}
