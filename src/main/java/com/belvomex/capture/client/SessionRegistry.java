/*
 * Indexes sessions three ways: a list of sessions created since the last clear, a
 * handle-to-session map and a guid-to-handle map. newSession only appends to the list; putSession,
 * run when a session reports Initializing, fills both maps. Unknown handles return Session.EMPTY.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.model.DeviceInfo;
import com.belvomex.capture.transport.Transport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SessionRegistry {
    final List<Session> sessions;
    final Map<Integer, Session> byHandle;
    final Map<String, Integer> handles;

    SessionRegistry() {
        this.sessions = new ArrayList<>();
        this.byHandle = new HashMap<>();
        this.handles = new HashMap<>();
    }

    final Session getSession(int handle) {
        if (byHandle.containsKey(handle)) {
            return byHandle.get(handle);
        } else {
            return Session.EMPTY;
        }
    }

    final void newSession(DeviceInfo info, Transport rpcClient, Session.SessionListener callback) {
        Session session = new Session(info, rpcClient, callback);
        sessions.add(session);
    }

    final void closeSession(DeviceInfo info) {
        // Only sessions registered through putSession are removed and reset; a guid with no handle
        // entry changes nothing.
        Integer handle = handles.remove(info.guid);
        Session session;
        if (handle != null) {
            session = byHandle.remove(handle);
            sessions.remove(session);
            session.reset();
        } else {
            session = Session.EMPTY;
        }
    }

    final void putSession(Session session) {
        byHandle.put(session.handle, session);
        handles.put(session.getInfo(), session.handle);
    }

    final void clear() {
        // The copy lets every session be reset after all three structures are emptied; each reset
        // reports Closed, which never re-registers a session.
        List<Session> values = new ArrayList<Session>(sessions);
        handles.clear();
        byHandle.clear();
        sessions.clear();
        for (Session session : values) {
            session.reset();
        }
    }
}
