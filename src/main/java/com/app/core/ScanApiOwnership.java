package com.app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * ScanAPI ownership between apps on one device: only one app at a time drives the scanners. An app
 * claims ownership (claim()) with a broadcast; the app that owned it is told to suspend
 * (onSuspendChanged(true)) and acknowledges. When an owner releases (release()), a suspended app is
 * told to resume (onSuspendChanged(false)) and claims again. The caller registers receiver for the
 * four actions once context is set, and sets registered when it has.
 */
public final class ScanApiOwnership {
    private static final String TAG = "ScanApiOwnership";
    private static final String EXTRA_PACKAGE = "com.app.scanapi.extra.PACKAGE";
    private static final String EXTRA_NAME = "com.app.scanapi.extra.NAME";

    /** Told when this app has to suspend (true) or may resume (false) scanning. */
    public interface Listener {
        void onSuspendChanged(boolean suspend);
    }

    /** Another app claims ownership. */
    public final String claimAction = "com.app.scanapi.action.OWNERSHIP_CLAIM";
    /** An app gives ownership up. */
    public final String releaseAction = "com.app.scanapi.action.OWNERSHIP_RELEASE";
    /** An owner suspended after a claim (acknowledgement to the claimer). */
    public final String suspendedAction = "com.app.scanapi.action.OWNERSHIP_SUSPENDED";
    /** A suspended app resumed after a release. */
    public final String resumedAction = "com.app.scanapi.action.OWNERSHIP_RESUMED";

    /** 1 while this app owns ScanAPI, 0 otherwise. */
    public int owner;
    /** The context broadcasts are sent with; null until the caller sets it. */
    public Context context;
    /** Whether receiver is registered. */
    public boolean registered;
    /** The name this app announces itself with. */
    public final String name;
    private final Listener listener;
    /** Whether this app suspended because another app claimed ownership. */
    private boolean suspendedByClaim;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String sender = intent.getStringExtra(EXTRA_PACKAGE);
            if (action == null || (sender != null && sender.equals(context.getPackageName()))) {
                return; // our own broadcast
            }
            if (claimAction.equals(action)) {
                if (owner == 1) {
                    owner = 0;
                    suspendedByClaim = true;
                    send(suspendedAction);
                    listener.onSuspendChanged(true);
                }
            } else if (releaseAction.equals(action)) {
                if (owner == 0 && registered && suspendedByClaim) {
                    suspendedByClaim = false;
                    send(resumedAction);
                    listener.onSuspendChanged(false);
                }
            } else {
                Log.d(TAG, intent.getStringExtra(EXTRA_NAME) + (suspendedAction.equals(action) ? " suspended" : " resumed"));
            }
        }
    };

    public ScanApiOwnership(Listener listener, String name) {
        this.listener = listener;
        this.name = name;
    }

    /** Gives ownership up and stops listening to the other apps. */
    public final void close() {
        release();
        if (context != null && registered) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
        }
        registered = false;
    }

    /** Claims ownership: the current owner, if any, suspends. */
    public final void claim() {
        suspendedByClaim = false;
        owner = 1;
        send(claimAction);
    }

    /** Releases ownership, letting a suspended app resume. */
    public final void release() {
        if (owner == 1) {
            owner = 0;
            send(releaseAction);
        }
    }

    private void send(String action) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_PACKAGE, context.getPackageName());
        intent.putExtra(EXTRA_NAME, name);
        context.sendBroadcast(intent);
    }
}
