package com.app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * ScanAPI ownership between apps on one device: only one app at a time drives the scanners. An app
 * claims ownership (b()) with a broadcast; the app that owned it is told to suspend (listener
 * a(true)) and acknowledges. When an owner releases (c()), a suspended app is told to resume
 * (listener a(false)) and claims again. The caller registers receiver m for the four actions
 * a, b, c, d once context g is set, and sets h when registered.
 */
public final class i {
    private static final String TAG = "ScanApiOwnership";
    private static final String EXTRA_PACKAGE = "com.app.scanapi.extra.PACKAGE";
    private static final String EXTRA_NAME = "com.app.scanapi.extra.NAME";

    /** Told when this app has to suspend (true) or may resume (false) scanning. */
    public interface a_2 {
        void a(boolean suspend);
    }

    /** Another app claims ownership. */
    public final String a = "com.app.scanapi.action.OWNERSHIP_CLAIM";
    /** An app gives ownership up. */
    public final String b = "com.app.scanapi.action.OWNERSHIP_RELEASE";
    /** An owner suspended after a claim (acknowledgement to the claimer). */
    public final String c = "com.app.scanapi.action.OWNERSHIP_SUSPENDED";
    /** A suspended app resumed after a release. */
    public final String d = "com.app.scanapi.action.OWNERSHIP_RESUMED";

    /** 1 while this app owns ScanAPI, 0 otherwise. */
    public int f;
    /** The context broadcasts are sent with; null until the caller sets it. */
    public Context g;
    /** Whether receiver m is registered. */
    public boolean h;
    /** The name this app announces itself with. */
    public final String i_3;
    private final a_2 listener;
    /** Whether this app suspended because another app claimed ownership. */
    private boolean suspendedByClaim;

    public final BroadcastReceiver m = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String sender = intent.getStringExtra(EXTRA_PACKAGE);
            if (action == null || (sender != null && sender.equals(context.getPackageName()))) {
                return; // our own broadcast
            }
            if (a.equals(action)) {
                if (f == 1) {
                    f = 0;
                    suspendedByClaim = true;
                    send(c);
                    listener.a(true);
                }
            } else if (b.equals(action)) {
                if (f == 0 && h && suspendedByClaim) {
                    suspendedByClaim = false;
                    send(d);
                    listener.a(false);
                }
            } else {
                Log.d(TAG, intent.getStringExtra(EXTRA_NAME) + (c.equals(action) ? " suspended" : " resumed"));
            }
        }
    };

    public i(a_2 listener, String name) {
        this.listener = listener;
        this.i_3 = name;
    }

    /** Gives ownership up and stops listening to the other apps. */
    public final void a() {
        c();
        if (g != null && h) {
            try {
                g.unregisterReceiver(m);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
        }
        h = false;
    }

    /** Claims ownership: the current owner, if any, suspends. */
    public final void b() {
        suspendedByClaim = false;
        f = 1;
        send(a);
    }

    /** Releases ownership, letting a suspended app resume. */
    public final void c() {
        if (f == 1) {
            f = 0;
            send(b);
        }
    }

    private void send(String action) {
        if (g == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_PACKAGE, g.getPackageName());
        intent.putExtra(EXTRA_NAME, i_3);
        g.sendBroadcast(intent);
    }
}
