/*
 * Event object carrying a DocumentInfo in a final field that is set once at construction.
 */
package net.zensanix.model.events;

import net.zensanix.model.DocumentInfo;

public final class RecordEvent {

    public final DocumentInfo documentInfo;

    public RecordEvent(DocumentInfo documentInfo) {
        this.documentInfo = documentInfo;
    }
}
