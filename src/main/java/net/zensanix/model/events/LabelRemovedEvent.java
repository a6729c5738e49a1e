/*
 * Event object carrying a removed LabelItem in a final field set at construction.
 */
package net.zensanix.model.events;

import net.zensanix.model.LabelItem;

public final class LabelRemovedEvent {

    public final LabelItem label;

    public LabelRemovedEvent(LabelItem label) {
        this.label = label;
    }
}
