/*
 * Event object carrying an updated LabelItem in a final field set at construction.
 */
package net.zensanix.model.events;

import net.zensanix.model.LabelItem;

public final class LabelUpdatedEvent {

    public final LabelItem label;

    public LabelUpdatedEvent(LabelItem label) {
        this.label = label;
    }
}
