package net.zensanix.helpers;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app-wide Otto bus. Events are always delivered on the main thread: a post made on another
 * thread is handed to the main looper first.
 */
public final class MainThreadBus {

    private static final MainThreadBus INSTANCE = new MainThreadBus();

    private final Bus bus = new Bus(ThreadEnforcer.ANY);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadBus() {
    }

    /** Posts the event to its subscribers on the main thread. */
    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            INSTANCE.bus.post(event);
        } else {
            INSTANCE.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    INSTANCE.bus.post(event);
                }
            });
        }
    }

    public static void register(Object subscriber) {
        INSTANCE.bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        INSTANCE.bus.unregister(subscriber);
    }
}
