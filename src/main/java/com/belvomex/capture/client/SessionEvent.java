/*
 * Pairs a session with one status it reported; CaptureClient.onStatus wraps each Session status
 * change in one for Listener.onSession.
 */
package com.belvomex.capture.client;

public final class SessionEvent{
    private final Session session;
    private final Status status;

    public SessionEvent(Session session, Status status) {
        this.session = session;
        this.status = status;
    }

    public final Session getSession() {
        return session;
    }

    public final Status getStatus() {
        return status;

    }
}
