/*
 * Pairs the session that an id-5 capture event addressed with that event's object value;
 * CaptureClient.onEvent builds it for Listener.onProperty.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.model.SymbologyData;

public final class PropertyEvent {
    private final Session session;
    private final SymbologyData property;

    public PropertyEvent(Session session, SymbologyData property) {
        this.session = session;
        this.property = property;
    }

    public final Session getSession() {
        return session;
    }

    public final SymbologyData getProperty() {
        return property;
    }
}
